package com.renrino.appviewer.controller;

class EnableRunnable implements Runnable
{ final KeyboardToggleReceiver outer;

  EnableRunnable(KeyboardToggleReceiver o){ outer = o; }

  @Override
  public void run(){ outer.controller.setFlashButtonsVisible(true); }
  }
