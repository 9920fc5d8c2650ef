/*
 * Binds one RemoteConnection at construction. Each run enters its sendLoop, and run returns only
 * when that call does.
 */
package com.renrino.remote;

/**
 * Runnable wrapper that runs the connection's sendLoop on whichever thread executes it.
 */
class SendLoopTask implements Runnable {
	final RemoteConnection connection;

	SendLoopTask(RemoteConnection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		this.connection.sendLoop();
	}
}
