package com.renrino.remote;

class ReconnectRunnable implements Runnable {
  final RemoteConnection connection;

  ReconnectRunnable(RemoteConnection connection) {
    this.connection = connection;
  }

  @Override
  public void run() {
    this.connection.reset();
  }
}
