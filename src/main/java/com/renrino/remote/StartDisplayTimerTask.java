/*
 * Posted by the decode thread so that the display timer starts on the handler's thread.
 */
package com.renrino.remote;

class StartDisplayTimerTask implements Runnable {
	final VideoPlayer player;

	StartDisplayTimerTask(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		player.startDisplayTimer();
	}
}
