package com.renrino.remote;

class FadeInRunnable implements Runnable {
  final RemoteConnection connection;

  FadeInRunnable(RemoteConnection connection) {
    this.connection = connection;
  }

  /**
   * Starts fully transparent and fades to opaque over 500 ms.
   */
  @Override
  public void run() {
    connection.setAlpha(0f);
    connection.animate()
        .alpha(1f)
        .setDuration(500);
  }
}
