package com.renrino.remote;

/**
 * Runnable wrapper that calls startReminder on whichever thread executes it.
 */
class ConnectionTaskD implements Runnable {
	final RemoteConnection connection;

	ConnectionTaskD(RemoteConnection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		this.connection.startReminder();
	}
}
