/*
 * Text event of type 11: the type byte, then the text as a length-prefixed UTF-8 string.
 */
package com.renrino.remote;

import java.io.DataOutputStream;
import java.io.IOException;

public class TextEventMessage extends EventMessage {
	public String text;
	
	public TextEventMessage()
	{
		type = 11;	
	}

	@Override
	protected void writePayload(DataOutputStream writer) throws IOException {
		super.writePayload(writer);
		// A null text throws here, and send then logs the error and queues nothing.
		super.writeString(writer,text);
	}
}
