/*
 * Binds one RemoteConnection at construction so that its connect step can be handed to another
 * thread.
 */
package com.renrino.remote;

/**
 * Runnable wrapper that calls connect on whichever thread executes it.
 */
class ConnectTask implements Runnable {
	final RemoteConnection connection;

	ConnectTask(RemoteConnection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		this.connection.connect();
	}
}
