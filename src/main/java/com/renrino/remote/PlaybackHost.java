package com.renrino.remote;

/**
 * Supplies the optional frame filter and is called once VideoPlayer.stop has finished.
 */
public interface PlaybackHost {

	void onPlaybackStopped();

	VideoRenderer getFrameFilter();

}
