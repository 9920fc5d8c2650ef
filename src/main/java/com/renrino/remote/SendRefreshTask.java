/*
 * Binds one RemoteConnection at construction so that a refresh request can be handed to another
 * thread and sent later.
 */
package com.renrino.remote;

/**
 * Runnable wrapper that calls sendRefresh on whichever thread executes it.
 */
class SendRefreshTask implements Runnable {
	final RemoteConnection connection;

	SendRefreshTask(RemoteConnection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		this.connection.sendRefresh();
	}
}
