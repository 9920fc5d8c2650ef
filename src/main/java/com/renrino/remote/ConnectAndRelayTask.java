/*
 * Holds one ProxyConnection so that whatever thread runs this task can start its connect-and-relay
 * work.
 */
package com.renrino.remote;

class ConnectAndRelayTask implements Runnable {
	final ProxyConnection owner;

	ConnectAndRelayTask(ProxyConnection owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Runnable wrapper that calls the owner's connectAndRelay.
		owner.connectAndRelay();
	}
}
