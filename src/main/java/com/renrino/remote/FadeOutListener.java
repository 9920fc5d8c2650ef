package com.renrino.remote;

import android.view.animation.Animation;

class FadeOutListener implements Animation.AnimationListener {

  final RemoteConnection connection;

  FadeOutListener(RemoteConnection connection) {
    this.connection = connection;
  }

  @Override
  public void onAnimationStart(Animation animation) {

  }

  /**
   * Leaves the pointer view fully transparent once the animation ends.
   */
  @Override
  public void onAnimationEnd(Animation animation) {
    this.connection.pointerView.setAlpha(0);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }
}
