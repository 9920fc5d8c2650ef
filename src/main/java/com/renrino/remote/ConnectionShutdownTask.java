/*
 * Tears down a RemoteConnection in a fixed order. It marks the connection disconnected and closes
 * the socket, then releases the outgoing chunk queue and waits for the connect and sender threads
 * to end. After that it cancels the timers, stops video and audio, detaches the GL view and
 * finally tells the listener. The connected flag is read and cleared in one synchronized block,
 * and the socket close and the onSessionClosed callback happen only when that flag was set on
 * entry. Every other step runs on each call.
 */
package com.renrino.remote;

class ConnectionShutdownTask implements Runnable {
	final RemoteConnection connection;
	final String message;
	final RemoteConnection targetConnection;

	ConnectionShutdownTask(RemoteConnection connection, String message,
			RemoteConnection targetConnection) {
		this.connection = connection;
		this.message = message;
		this.targetConnection = targetConnection;
	}

	@Override
	public void run() {
		boolean wasConnected = false;

		synchronized (this) {
			if (connection.connected) {
				connection.connected = false;
				wasConnected = true;

				connection.setKeepScreenOn(false);
			}
		}

		if (wasConnected) {
			try {
				if (connection.socket != null) {
					connection.socket.close();
				}

				connection.socket = null;
			} catch (Exception e) {
			}
		}

		if (connection.outputBuffer != null) {
			// An empty chunk is queued before the reference is dropped.
			connection.outputBuffer.put(new byte[0]);
			connection.outputBuffer = null;
		}

		if (connection.connectThread != null) {
			// Polls every 10 ms with no timeout and swallows interrupts, so this task does not
			// continue until the thread has ended.
			while (connection.connectThread.isAlive()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}

		if (connection.senderThread != null) {
			while (connection.senderThread.isAlive()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}

		connection.connectThread = null;
		connection.senderThread = null;

		if (connection.refreshTimer != null) {
			connection.refreshTimer.cancel();
			connection.refreshTimer = null;
		}

		if (connection.inactivityTimer != null) {
			connection.inactivityTimer.cancel();
			connection.inactivityTimer = null;
		}

		if (connection.reminderTimer != null) {
			connection.reminderTimer.cancel();
			connection.reminderTimer = null;
		}

		if (connection.kineticTimer != null) {
			connection.kineticTimer.cancel();
			connection.kineticTimer = null;
		}
		if (connection.movieDecoder != null) {
			connection.movieDecoder.stop();

			connection.movieStarted = false;

			connection.movieDecoder = null;

			Logger.log("threads stopped 2");
		}

		if (connection.audioPlayer != null) {
			connection.audioPlayer.stop();

			connection.audioPlayer = null;
		}

		if (connection.glView != null) {
			VideoRenderer previousView = connection.glView;

			connection.glView = null;

			if (previousView != null) {
				previousView.takeFrame();
				previousView.detachFromParent();
			}
		}

		connection.pointerView.setAlpha(0.0f);
		connection.socketInput = null;
		connection.socketOutput = null;

		// The callback receives targetConnection rather than the connection being torn down, and a
		// null message suppresses it.
		if (wasConnected && connection.connectionListener != null && message != null) {
			connection.connectionListener.onSessionClosed(targetConnection, message);
		}
	}
}
