/*
 * Retry step for the flash config request. It clears the pending request, then fetches again when
 * adMode is 0, or else resets adMode and schedules a delayed retry.
 */
package com.renrino.appviewer.controller;

import com.renrino.remote.RepeatingTimer;

class FlashConfigRetryRunnable implements Runnable
{ final BrowserController browser;
  final double delay;

  FlashConfigRetryRunnable(BrowserController controller, double delay){ browser = controller; this.delay = delay; }

  @Override
  public void run()
  { 
	  browser.flashConfigRequest = null;
	  if (browser.adMode == 0)
      { browser.fetchFlashConfig();}
    else
    { browser.adMode = 0;
      double newDelay = delay * 2;
      // Doubling is capped at 900. For example, 300 becomes 600, and 600 becomes 900 instead of
      // 1200.
      if (newDelay>900) newDelay=900;
      browser.flashConfigRetryTimer  = new RepeatingTimer(browser.handler, newDelay, false, new FlashConfigRetryTask(this, newDelay));
      browser.flashConfigRetryTimer.start();
      }
    }
  }
