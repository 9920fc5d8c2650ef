package com.renrino.remote;

/**
 * Connection lifecycle callbacks. onError carries only a string, with no connection.
 */
public interface ConnectionListener {
	void onStart();

	void onConnected(RemoteConnection connection);

	void onMessage(RemoteConnection connection, String messageType);

	void onDisconnected(RemoteConnection connection);

	void onClosed(RemoteConnection connection);

	void onError(String error);
}
