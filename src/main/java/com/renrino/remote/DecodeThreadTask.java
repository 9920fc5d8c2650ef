/*
 * Thread body created by VideoPlayer.start; it runs the whole open-and-decode loop.
 */
package com.renrino.remote;

class DecodeThreadTask implements Runnable {
	final VideoPlayer player;

	DecodeThreadTask(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		player.openAndDecode();
	}
}
