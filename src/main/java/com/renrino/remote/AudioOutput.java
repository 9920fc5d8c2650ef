/*
 * Subclasses AudioTrack only to add a reading of the buffer length in milliseconds. The
 * constructor passes every argument to AudioTrack unchanged.
 */
package com.renrino.remote;

import android.media.AudioTrack;

/**
 * The AudioTrack that AudioStreamPlayer writes its decoded PCM to.
 */
public class AudioOutput extends AudioTrack {

	public AudioOutput(int streamType, int sampleRate, int channelConfig, int audioFormat, int bufferSize, int mode) {
		super(streamType, sampleRate, channelConfig, audioFormat, bufferSize, mode);
	}

	/**
	 * Milliseconds of audio the track's buffer holds.
	 */
	public int getNativeDelay() {
		int rate = getSampleRate();
		// Frames divided by frames per second gives seconds, and multiplying by 1000 first in long
		// arithmetic keeps the fraction: 4410 frames at 44100 Hz gives 100 ms. A zero rate returns
		// 0 instead of dividing by zero.
		return rate > 0 ? (int) (getBufferSizeInFrames() * 1000L / rate) : 0;
	}
}
