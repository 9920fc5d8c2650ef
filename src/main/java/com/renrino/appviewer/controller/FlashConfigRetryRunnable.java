package com.renrino.appviewer.controller;

import com.renrino.remote.RepeatingTimer;

class FlashConfigRetryRunnable implements Runnable
{ final BrowserController browser;
  final double scale;

  FlashConfigRetryRunnable(BrowserController controller, double delay){ browser = controller; scale = delay; }

  @Override
  public void run()
  { 
	  browser.flashConfigRequest = null;
	  if (browser.adMode == 0)
      { browser.fetchFlashConfig();}
    else
    { browser.adMode = 0;
      double newScale = scale * 2;
      if (newScale>900) newScale=900;
      browser.flashConfigRetryTimer  = new RepeatingTimer(browser.handler, newScale, false, new FlashConfigRetryTask(this, newScale));
      browser.flashConfigRetryTimer.start();
      }
    }
  }
