package com.renrino.remote;

class OwnerPauseTask implements Runnable {
	final ProxyConnection owner;

	OwnerPauseTask(ProxyConnection owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Runnable wrapper that calls the owner's connectAndRelay.
		owner.connectAndRelay();
	}
}
