package com.renrino.remote;

class LongPressRunnable implements Runnable {
  final RemoteConnection connection;

  LongPressRunnable(RemoteConnection connection) {
    this.connection = connection;
  }

  /**
   * When run, sets dragLocked and drops the touchTimer reference.
   */
  @Override
  public void run() {
    this.connection.dragLocked = true;
    Logger.log("Long press");
    this.connection.touchTimer = null;
  }
}
