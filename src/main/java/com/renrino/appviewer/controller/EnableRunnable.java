package com.renrino.appviewer.controller;

class EnableRunnable implements Runnable
{ final BrowserViewController$60 outer;

  EnableRunnable(BrowserViewController$60 o){ outer = o; }

  @Override
  public void run(){ outer.controller.setFlashButtonsVisible(true); }
  }
