/*
 * Animation listener that hides the browser's clickFlashHelp view once an animation finishes; the
 * other callbacks do nothing.
 */
package com.renrino.appviewer.controller;

import android.animation.Animator;
import android.view.View;

class HideOnAnimationEnd implements Animator.AnimatorListener
{ final BrowserController browser;

  HideOnAnimationEnd(BrowserController controller){ browser = controller; }

  @Override
  public void onAnimationCancel(Animator animation){}

  @Override
  public void onAnimationEnd(Animator animation) { browser.clickFlashHelp.setVisibility(View.GONE);  }

  @Override
  public void onAnimationRepeat(Animator animation) {}

  @Override
  public void onAnimationStart(Animator animation){ }

}
