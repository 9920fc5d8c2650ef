package com.renrino.remote;

/**
 * Runnable wrapper that calls connect on whichever thread executes it.
 */
class ConnectionTaskL implements Runnable {
	final RemoteConnection connection;

	ConnectionTaskL(RemoteConnection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		this.connection.connect();
	}
}
