/*
 * Holds one ProxyConnection so that its receive loop runs on whatever thread executes this task.
 */
package com.renrino.remote;

class ReceiveLoopTask implements Runnable {
	final ProxyConnection owner;

	ReceiveLoopTask(ProxyConnection owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Runnable wrapper that runs the owner's receiveLoop.
		owner.receiveLoop();
	}
}
