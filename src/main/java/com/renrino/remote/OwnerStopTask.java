package com.renrino.remote;

class OwnerStopTask implements Runnable {
	final ProxyConnection owner;

	OwnerStopTask(ProxyConnection owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Runnable wrapper that runs the owner's receiveLoop.
		owner.receiveLoop();
	}
}
