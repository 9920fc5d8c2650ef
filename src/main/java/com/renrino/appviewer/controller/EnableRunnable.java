package com.renrino.appviewer.controller;

class EnableRunnable implements Runnable
{ final BrowserController$60 outer;

  EnableRunnable(BrowserController$60 o){ outer = o; }

  @Override
  public void run(){ outer.browser.setFlashButtonsVisible(true); }
  }
