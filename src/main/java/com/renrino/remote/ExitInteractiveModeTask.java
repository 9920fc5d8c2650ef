/*
 * Fired when the interactive timer runs out; it ends interactive mode on the player.
 */
package com.renrino.remote;

class ExitInteractiveModeTask implements Runnable {
	final VideoPlayer player;

	ExitInteractiveModeTask(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		this.player.exitInteractiveMode();
	}
}
