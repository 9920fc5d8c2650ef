/*
 * Calls onReminderExpired on the held connection when run, so that a timer or posted callback can
 * deliver it.
 */
package com.renrino.remote;

class ReminderExpiredTask implements Runnable {
  final RemoteConnection connection;

  ReminderExpiredTask(RemoteConnection connection) {
    this.connection = connection;
  }

  @Override
  public void run() {
    this.connection.onReminderExpired();
  }
}
