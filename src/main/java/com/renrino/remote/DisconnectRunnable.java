package com.renrino.remote;

class DisconnectRunnable implements Runnable {
  final RemoteConnection connection;

  DisconnectRunnable(RemoteConnection connection) {
    this.connection = connection;
  }

  @Override
  public void run() {
    this.connection.startReminder();
  }
}
