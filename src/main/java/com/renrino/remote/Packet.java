/*
 * Allocates a native packet on construction; callers free it with release.
 */
package com.renrino.remote;

public class Packet {
	public Packet() {
		handle = AVInterop.newPacket();
	}

	public void release() {
		AVInterop.deletePacket(handle);
	}

	long handle;

	public void duplicate() {
		AVInterop.av_dup_packet(handle);
	}
}
