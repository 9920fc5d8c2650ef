/*
 * The connection is fixed at construction, and each run calls startReminder again, so the same
 * task can be posted repeatedly.
 */
package com.renrino.remote;

/**
 * Runnable wrapper that calls startReminder on whichever thread executes it.
 */
class StartReminderTask implements Runnable {
	final RemoteConnection connection;

	StartReminderTask(RemoteConnection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		this.connection.startReminder();
	}
}
