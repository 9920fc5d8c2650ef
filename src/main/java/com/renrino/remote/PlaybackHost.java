package com.renrino.remote;

/**
 * Supplies the optional GL view and is called once VideoPlayer.stop has finished.
 */
public interface PlaybackHost {

	void onPlaybackStopped();

	VideoRenderer getGLView();

}
