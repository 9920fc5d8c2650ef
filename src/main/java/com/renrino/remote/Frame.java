/*
 * Buffers for one decoded picture: a full-size plane and two planes of half width and half height,
 * with rows padded to the stored strides.
 */
package com.renrino.remote;

public class Frame {
	public byte[][] planes = new byte[4][];
	public int[] strides = new int[4];
	public int width;
	public int height;

	public Frame(int width, int height, int pixelFormat) {
		// Any pixel format other than 0 ends the process.
		if (pixelFormat != 0) {
			try {
				throw new Exception("We only support PIX_FMT_YUV420P");
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(-1);
			}
		}

		// The first stride rounds up to a multiple of 4, and odd widths add 2 to the half-width
		// strides: width 31 gives strides 32 and 17, so height 20 allocates 640 and 170 bytes.
		strides[0] = width;

		if (strides[0] % 4 != 0) {
			strides[0] += 4 - (width % 4);
		}

		strides[1] = strides[2] = width / 2;

		if (width % 2 != 0) {
			strides[1] += 2;
			strides[2] += 2;
		}

		planes[0] = new byte[strides[0] * height];
		planes[1] = new byte[strides[1] * height / 2];
		planes[2] = new byte[strides[2] * height / 2];

		this.width = width;
		this.height = height;
	}
}
