/*
 * Calls startReminder on the held connection when run, so that a delayed post can begin the
 * reminder.
 */
package com.renrino.remote;

class InactivityTimeoutTask implements Runnable {
  final RemoteConnection connection;

  InactivityTimeoutTask(RemoteConnection connection) {
    this.connection = connection;
  }

  @Override
  public void run() {
    this.connection.startReminder();
  }
}
