/*
 * Base class for outgoing events. send serializes writePayload into a byte array and queues it as
 * one chunk, and subclasses append their fields after the type byte.
 */
package com.renrino.remote;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EventMessage {
	protected byte type;

	public EventMessage() {
	}

	/**
	 * A null queue sends nothing; any encoding error is logged and nothing is queued.
	 */
	public final void send(ByteChunkQueue outputBuffer) {
		if (outputBuffer == null)
			return;

		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			DataOutputStream writer = new DataOutputStream(stream);

			writePayload(writer);

			writer.flush();

			byte[] chunk = stream.toByteArray();

			outputBuffer.put(chunk);
		} catch (Exception e) {
			Logger.log("Error encoding event message");
		}
	}

	protected void writePayload(DataOutputStream writer) throws IOException {
		writer.writeByte(type);
	}

	/**
	 * Writes a big-endian 4-byte length followed by the UTF-8 bytes, so "hé" becomes length 3
	 * followed by 3 bytes.
	 */
	protected void writeString(final DataOutputStream writer, final String text)
			throws IOException {
		
		final byte[] bytes = text.getBytes("UTF8");

		writer.writeInt(bytes.length);

		writer.write(bytes);
	}
}
