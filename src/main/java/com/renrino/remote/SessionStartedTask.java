/*
 * Captures two connections at construction so that onSessionStarted can be delivered later on
 * whichever thread runs it. The source connection supplies the listener.
 */
package com.renrino.remote;

class SessionStartedTask implements Runnable {
	final RemoteConnection source;
	final RemoteConnection target;

	SessionStartedTask(RemoteConnection source, RemoteConnection target) {
		this.source = source;
		this.target = target;
	}

	@Override
	public void run() {
		// Reports target, not source, as started to the source's listener.
		source.connectionListener.onSessionStarted(target);
	}
}
