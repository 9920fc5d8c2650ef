/*
 * Queued on the UI thread by KeyboardToggleReceiver for a nonzero result. It makes the
 * controller's flash buttons visible.
 */
package com.renrino.appviewer.controller;

class ShowFlashButtonsRunnable implements Runnable
{ final KeyboardToggleReceiver outer;

  ShowFlashButtonsRunnable(KeyboardToggleReceiver receiver){ outer = receiver; }

  @Override
  public void run(){ outer.controller.setFlashButtonsVisible(true); }
  }
