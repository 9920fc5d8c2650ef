package com.renrino.remote;

/**
 * Runnable wrapper that runs the connection's sendLoop on whichever thread executes it.
 */
class ConnectionTaskC implements Runnable {
	final RemoteConnection connection;

	ConnectionTaskC(RemoteConnection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		this.connection.sendLoop();
	}
}
