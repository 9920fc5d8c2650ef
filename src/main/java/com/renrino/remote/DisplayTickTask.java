/*
 * Body of each display timer tick: it shows the next frame, or stops and clears the timer once the
 * player is cancelled.
 */
package com.renrino.remote;

class DisplayTickTask implements Runnable {
	final VideoPlayer player;

	DisplayTickTask(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (player.cancelled) {
			if (player.displayTimer != null) {
				player.displayTimer.stop();
				player.displayTimer = null;
			}
		} else
			player.onDisplayTick();
	}
}
