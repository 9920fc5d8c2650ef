package com.renrino.remote;

class ConnectionSendStringTask implements Runnable {
	final RemoteConnection connection;
	final String message;

	ConnectionSendStringTask(RemoteConnection connection, String message) {
		this.connection = connection;
		this.message = message;
	}

	@Override
	public void run() {
		// Passes the message to the listener's onError, not onMessage.
		connection.modeListener.onError(message);
	}
}
