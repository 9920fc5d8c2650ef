/*
 * Carries one server message and its connection so that onServerMessage is called on the thread
 * that runs this task.
 */
package com.renrino.remote;

class ServerMessageTask implements Runnable {
	final RemoteConnection connection;
	final String message;

	ServerMessageTask(RemoteConnection connection, String message) {
		this.connection = connection;
		this.message = message;
	}

	@Override
	public void run() {
		connection.connectionListener.onServerMessage(message);
	}
}
