package com.renrino.remote;

class ConnectionSendTask implements Runnable {
	final RemoteConnection source;
	final RemoteConnection target;

	ConnectionSendTask(RemoteConnection source, RemoteConnection target) {
		this.source = source;
		this.target = target;
	}

	@Override
	public void run() {
		// Reports target, not source, as disconnected to the source's listener.
		source.modeListener.onDisconnected(target);
	}
}
