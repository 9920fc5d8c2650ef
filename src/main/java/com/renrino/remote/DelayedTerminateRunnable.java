package com.renrino.remote;

import java.io.IOException;

class DelayedTerminateRunnable implements Runnable {
  final RemoteConnection connection;

  DelayedTerminateRunnable(RemoteConnection connection) {
    this.connection = connection;
  }

  /**
   * Checks once a second for up to 30 s. If reconnecting is still set after that, it closes the
   * socket, and clearing the flag earlier cancels it.
   */
  @Override
  public void run() {
    Logger.log("background terminate thread started");
    for(int i = 0; i < 30; i++)
    {
      try
      {
        Thread.sleep(1000);

        if(!connection.reconnecting)
        {
          Logger.log("background terminate thread aborted");
          return;
        }
      }
      catch (InterruptedException ignored)
      {
      }
    }

    try
    {
      Logger.log("Terminate connection in background");
      if(connection.socket != null)
      {
        connection.socket.close();
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
