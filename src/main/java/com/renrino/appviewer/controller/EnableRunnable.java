package com.renrino.appviewer.controller;

class EnableRunnable implements Runnable
{ final KeyboardToggleReceiver outer;

  EnableRunnable(KeyboardToggleReceiver receiver){ outer = receiver; }

  @Override
  public void run(){ outer.controller.setFlashButtonsVisible(true); }
  }
