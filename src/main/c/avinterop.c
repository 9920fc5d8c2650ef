/*
 * Native side of com.renrino.remote.AVInterop over FFmpeg 5.1 (libavformat, libavcodec,
 * libavutil, libswresample). Handles are native pointers passed to Java as jlong. Only the
 * methods that VideoPlayer, AudioStreamPlayer, Packet and AVInterop.setup call are here.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavutil/avutil.h>
#include <libavutil/intreadwrite.h>
#include <libswresample/swresample.h>

#define FN(name) JNICALL Java_com_renrino_remote_AVInterop_##name
#define P(type, h) ((type *)(intptr_t)(h))

static JavaVM *jvm;

/* The Java object that feeds the stream (VideoPlayer or AudioStreamPlayer) */
typedef struct { jobject handler; jmethodID readData; int eof; } Source;

/* avio read callback: asks handler.readData(size) for bytes; null ends the stream for good */
static int read_source(void *opaque, uint8_t *buf, int size)
{
	Source *src = opaque;
	JNIEnv *env;
	jbyteArray data;
	jsize n;

	if (src->eof)
		return AVERROR_EOF;
	(*jvm)->GetEnv(jvm, (void **)&env, JNI_VERSION_1_6);
	data = (*env)->CallObjectMethod(env, src->handler, src->readData, size);
	if ((*env)->ExceptionCheck(env) || data == NULL) {
		src->eof = 1;
		return AVERROR_EOF;
	}
	n = (*env)->GetArrayLength(env, data);
	if (n > size)
		n = size;
	(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)buf);
	(*env)->DeleteLocalRef(env, data);
	return n > 0 ? n : AVERROR_EOF;
}

JNIEXPORT void FN(init)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jlong FN(avformat_1open_1input)(JNIEnv *env, jclass cls, jobject handler)
{
	AVFormatContext *ic = avformat_alloc_context();
	Source *src = av_mallocz(sizeof(Source));
	AVIOContext *pb;

	(*env)->GetJavaVM(env, &jvm);
	src->handler = (*env)->NewGlobalRef(env, handler);
	src->readData = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, handler), "readData", "(I)[B");
	pb = avio_alloc_context(av_malloc(32768), 32768, 0, src, read_source, NULL, NULL);
	pb->seekable = 0;
	ic->pb = pb;
	ic->flags |= AVFMT_FLAG_CUSTOM_IO;
	if (avformat_open_input(&ic, NULL, NULL, NULL) < 0) {
		(*env)->DeleteGlobalRef(env, src->handler);
		av_free(src);
		av_freep(&pb->buffer);
		avio_context_free(&pb);
		return -1;
	}
	return (jlong)(intptr_t)ic;
}

/* Frees what avformat_open_input made: the context, its reader and the handler's global ref */
JNIEXPORT void FN(av_1close_1input_1file)(JNIEnv *env, jclass cls, jlong h)
{
	AVFormatContext *ic = P(AVFormatContext, h);
	AVIOContext *pb = ic->pb;
	Source *src = pb->opaque;

	avformat_close_input(&ic);
	(*env)->DeleteGlobalRef(env, src->handler);
	av_free(src);
	av_freep(&pb->buffer);
	avio_context_free(&pb);
}

JNIEXPORT void FN(setMaxAnalyzeDuration)(JNIEnv *env, jclass cls, jlong h, jint seconds)
{
	P(AVFormatContext, h)->max_analyze_duration = (int64_t)seconds * AV_TIME_BASE;
}

JNIEXPORT jint FN(avformat_1find_1stream_1info)(JNIEnv *env, jclass cls, jlong h)
{
	return avformat_find_stream_info(P(AVFormatContext, h), NULL);
}

JNIEXPORT jint FN(get_1nb_1streams)(JNIEnv *env, jclass cls, jlong h)
{
	return P(AVFormatContext, h)->nb_streams;
}

JNIEXPORT jint FN(getCodecType)(JNIEnv *env, jclass cls, jlong h, jint i)
{
	return P(AVFormatContext, h)->streams[i]->codecpar->codec_type;
}

/* 5.x streams carry no codec context: one is made from the stream's parameters */
JNIEXPORT jlong FN(getCodecCtx)(JNIEnv *env, jclass cls, jlong h, jint i)
{
	AVStream *st = P(AVFormatContext, h)->streams[i];
	AVCodecContext *ctx = avcodec_alloc_context3(NULL);

	avcodec_parameters_to_context(ctx, st->codecpar);
	ctx->pkt_timebase = st->time_base;
	return (jlong)(intptr_t)ctx;
}

/* Frames per second, rounded; callers divide by it, so it is never 0 */
JNIEXPORT jint FN(getFrameRate)(JNIEnv *env, jclass cls, jlong h, jint i)
{
	AVStream *st = P(AVFormatContext, h)->streams[i];
	AVRational r = st->avg_frame_rate.num && st->avg_frame_rate.den ? st->avg_frame_rate : st->r_frame_rate;
	int fps = r.den ? (int)(av_q2d(r) + 0.5) : 0;

	return fps > 0 ? fps : 25;
}

JNIEXPORT jlong FN(avcodec_1find_1decoder)(JNIEnv *env, jclass cls, jlong ctx)
{
	return (jlong)(intptr_t)avcodec_find_decoder(P(AVCodecContext, ctx)->codec_id);
}

JNIEXPORT void FN(setThreadCount)(JNIEnv *env, jclass cls, jlong ctx, jint n)
{
	P(AVCodecContext, ctx)->thread_count = n;
}

JNIEXPORT jint FN(avcodec_1open2)(JNIEnv *env, jclass cls, jlong ctx, jlong codec)
{
	return avcodec_open2(P(AVCodecContext, ctx), P(const AVCodec, codec), NULL);
}

/* Frees the context getCodecCtx made, and the resampler avcodec_decode_audio3 keeps in it */
JNIEXPORT void FN(avcodec_1close)(JNIEnv *env, jclass cls, jlong ctx)
{
	AVCodecContext *c = P(AVCodecContext, ctx);

	swr_free((SwrContext **)&c->opaque);
	avcodec_free_context(&c);
}

JNIEXPORT jint FN(getCodecCtxWidth)(JNIEnv *env, jclass cls, jlong ctx)
{
	return P(AVCodecContext, ctx)->width;
}

JNIEXPORT jint FN(getCodecCtxHeight)(JNIEnv *env, jclass cls, jlong ctx)
{
	return P(AVCodecContext, ctx)->height;
}

JNIEXPORT jint FN(getPixFormat)(JNIEnv *env, jclass cls, jlong ctx)
{
	return P(AVCodecContext, ctx)->pix_fmt;
}

JNIEXPORT jlong FN(newPacket)(JNIEnv *env, jclass cls)
{
	return (jlong)(intptr_t)av_packet_alloc();
}

JNIEXPORT void FN(deletePacket)(JNIEnv *env, jclass cls, jlong p)
{
	AVPacket *pkt = P(AVPacket, p);

	av_packet_free(&pkt);
}

/* Packets from av_read_frame are already reference counted */
JNIEXPORT void FN(av_1dup_1packet)(JNIEnv *env, jclass cls, jlong p)
{
	av_packet_make_refcounted(P(AVPacket, p));
}

JNIEXPORT jint FN(av_1read_1frame)(JNIEnv *env, jclass cls, jlong h, jlong p)
{
	return av_read_frame(P(AVFormatContext, h), P(AVPacket, p));
}

JNIEXPORT jint FN(packetGetSize)(JNIEnv *env, jclass cls, jlong p)
{
	return P(AVPacket, p)->size;
}

JNIEXPORT jlong FN(packetGetData)(JNIEnv *env, jclass cls, jlong p)
{
	return (jlong)(intptr_t)P(AVPacket, p)->data;
}

JNIEXPORT void FN(packetSetSize)(JNIEnv *env, jclass cls, jlong p, jint size)
{
	P(AVPacket, p)->size = size;
}

JNIEXPORT void FN(packetSetData)(JNIEnv *env, jclass cls, jlong p, jlong data)
{
	P(AVPacket, p)->data = P(uint8_t, data);
}

JNIEXPORT jlong FN(avcodec_1alloc_1frame)(JNIEnv *env, jclass cls)
{
	return (jlong)(intptr_t)av_frame_alloc();
}

/* True when a picture came out; a decoder that is full gives its picture before taking the packet */
JNIEXPORT jboolean FN(avcodec_1decode_1video2)(JNIEnv *env, jclass cls, jlong ctx, jlong frame, jlong p)
{
	AVCodecContext *c = P(AVCodecContext, ctx);
	int sent = avcodec_send_packet(c, P(AVPacket, p));
	int got = avcodec_receive_frame(c, P(AVFrame, frame)) == 0;

	if (sent == AVERROR(EAGAIN))
		avcodec_send_packet(c, P(AVPacket, p));
	return got;
}

JNIEXPORT jboolean FN(frameHasData)(JNIEnv *env, jclass cls, jlong frame)
{
	return P(AVFrame, frame)->data[0] != NULL;
}

/* Copies the YUV420P planes into the Java arrays at their strides, clipped to each array */
JNIEXPORT void FN(av_1picture_1copy)(JNIEnv *env, jclass cls, jbyteArray dst0, jbyteArray dst1, jbyteArray dst2,
		jint dstw0, jint dstw1, jint dstw2, jlong frame, jint fmt, jint w, jint h)
{
	AVFrame *f = P(AVFrame, frame);
	jbyteArray dst[3] = { dst0, dst1, dst2 };
	int stride[3] = { dstw0, dstw1, dstw2 };
	int i, y;

	for (i = 0; i < 3; i++) {
		int len = (*env)->GetArrayLength(env, dst[i]);
		int pw = i ? (w + 1) / 2 : w, ph = i ? h / 2 : h;

		for (y = 0; y < ph && y * stride[i] < len; y++)
			(*env)->SetByteArrayRegion(env, dst[i], y * stride[i], FFMIN(pw, len - y * stride[i]),
					(jbyte *)f->data[i] + y * f->linesize[i]);
	}
}

/*
 * Decodes a whole packet: 4 bytes big-endian of the packet bytes consumed, then the PCM as
 * 16-bit little-endian interleaved stereo at 22050 Hz. The resampler lives in ctx->opaque.
 */
JNIEXPORT jbyteArray FN(avcodec_1decode_1audio3)(JNIEnv *env, jclass cls, jlong ctx, jlong p)
{
	static AVChannelLayout stereo = AV_CHANNEL_LAYOUT_STEREO;
	AVCodecContext *c = P(AVCodecContext, ctx);
	AVPacket *pkt = P(AVPacket, p);
	AVFrame *f = av_frame_alloc();
	uint8_t *pcm = av_malloc(4), *out;
	int len = 4, n, used = avcodec_send_packet(c, pkt) < 0 ? 0 : pkt->size;
	jbyteArray ret;

	while (used && avcodec_receive_frame(c, f) == 0) {
		if (!c->opaque) {
			swr_alloc_set_opts2((SwrContext **)&c->opaque, &stereo, AV_SAMPLE_FMT_S16, 22050,
					&f->ch_layout, f->format, f->sample_rate, 0, NULL);
			swr_init(c->opaque);
		}
		n = swr_get_out_samples(c->opaque, f->nb_samples);
		pcm = av_realloc(pcm, len + n * 4);
		out = pcm + len;
		n = swr_convert(c->opaque, &out, n, (const uint8_t **)f->extended_data, f->nb_samples);
		if (n > 0)
			len += n * 4;
	}
	AV_WB32(pcm, used);
	ret = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, ret, 0, len, (jbyte *)pcm);
	av_free(pcm);
	av_frame_free(&f);
	return ret;
}
