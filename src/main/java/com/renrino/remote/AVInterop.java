/*
 * Static JNI bindings to a native media library whose method names follow the libavformat and
 * libavcodec C API. setup loads the native libraries and then calls init, so it has to run before
 * any other method here. Native objects such as the input file, codec context, frame, packet and
 * picture are passed around as long handles. VideoPlayer opens input, decodes packets and copies
 * pictures through these calls, and closes what it opened itself.
 */
package com.renrino.remote;

import android.content.Context;

import com.renrino.appviewer.utils.LibraryLoader;

public class AVInterop {
	public static void setup(final Context ctx) {
		// init is itself native, so the libraries must be loaded first or the call cannot be
		// linked.
		LibraryLoader.loadLibraries(ctx);
		init();

	}

	public static native void init();

	public static native void setThreadCount(long context, int nThreads);

	public static native void av_register_all();

	/**
	 * VideoPlayer passes itself as urlHandler and treats a returned 0 or -1 as a failed open.
	 */
	public static native long avformat_open_input(Object urlHandler);

	public static native void av_close_input_file(long hfile);

	public static native int avformat_find_stream_info(long h);

	public static native void setMaxAnalyzeDuration(long h, int seconds);

	public static native int get_nb_streams(long ptr);

	public static native int getCodecType(long ptr, int index);

	public static native long getCodecCtx(long ptr, int index);

	public static native int getCodecCtxWidth(long ptr);

	public static native int getCodecCtxHeight(long ptr);

	public static native int getFrameRate(long ptr, int index);

	public static native long avcodec_find_decoder(long h);

	public static native int avcodec_open2(long h, long ch);

	public static native void avcodec_close(long ctx);

	public static native long avcodec_alloc_frame();

	public static native boolean avcodec_decode_video2(long ptr, long frame,
			long packet);

	public static native boolean frameHasData(long ptr);

	public static native void av_picture_copy(byte[] dst0, byte[] dst1, byte[] dst2,
			int dstw0, int dstw1, int dstw2, long frame_ptr, int pix_fmt,
			int width, int height);

	public static native byte[] avcodec_decode_audio3(long ptr, long packet);

	public static native int av_read_frame(long h, long p);

	public static native long newPacket();

	public static native void deletePacket(long p);

	public static native void av_dup_packet(long p);

	public static native int getPixFormat(long ptr);

	public static native void deletePicture(long p);

	public static native long newPicture(int format, int width, int height);

	public static native void av_free(long ptr);

	public static native int packetGetSize(long p);

	public static native long packetGetData(long p);

	public static native void packetSetSize(long p, int size);

	public static native void packetSetData(long p, long data);
}
