package com.renrino.appviewer.controller;

import com.renrino.remote.RepeatingTimer;

class ZoomStepper implements Runnable
{ final BrowserController browser;
  final double scale;

  ZoomStepper(BrowserController x, double d){ browser = x; scale = d; }

  @Override
  public void run()
  { 
	  browser.suggestionFetcher = null;
	  if (browser.adMode == 0)
      { browser.setDefaultZoom();}
    else
    { browser.adMode = 0;
      double newScale = scale * 2;
      if (newScale>900) newScale=900;
      browser.pendingFlashTimer  = new RepeatingTimer(browser.handler, newScale, false, new ZoomUpdater(this, newScale));
      browser.pendingFlashTimer.start();
      }
    }
  }
