package com.renrino.remote;

/**
 * Session and gesture callbacks. onServerMessage carries only a string, with no connection.
 */
public interface ConnectionListener {
	void onStart();

	void onTwoFingerTap(RemoteConnection connection);

	void onSessionClosed(RemoteConnection connection, String message);

	void onSessionStarted(RemoteConnection connection);

	void onThreeFingerTap(RemoteConnection connection);

	void onServerMessage(String message);
}
