package com.renrino.remote;

class AudioPlaybackRunnable implements Runnable {
  final AudioStreamPlayer player;

  AudioPlaybackRunnable(AudioStreamPlayer player) {
    this.player = player;
  }

  /**
   * Runs the blocking decode loop on the thread created in start().
   */
  @Override
  public void run() {
    player.decodeLoop();
  }
}
