package com.renrino.remote;

/**
 * Runnable wrapper that calls sendRefresh on whichever thread executes it.
 */
class ConnectionTaskR implements Runnable {
	final RemoteConnection connection;

	ConnectionTaskR(RemoteConnection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		this.connection.sendRefresh();
	}
}
