/*
 * Carries one ProxyConnection so that its failure reaches its manager later, on whatever thread
 * runs the task.
 */
package com.renrino.remote;

class ConnectFailedTask implements Runnable {
	final ProxyConnection owner;

	ConnectFailedTask(ProxyConnection owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Reports the owner's connection id to its manager as failed.
		owner.manager.onConnectionFailed(owner.connectionId);
	}
}
