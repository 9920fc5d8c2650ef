/*
 * Cancels and clears closeAdTimer, hides both the banner and the house ad, then calls updateAds,
 * so ad display starts again from a hidden state.
 */
package com.renrino.appviewer.controller;

class ReshowAdsRunnable implements Runnable
{ final BrowserController browser;
ReshowAdsRunnable(BrowserController controller) {browser = controller; }

    @Override
    public void run()
    	{ 
    	  if(browser.closeAdTimer!=null)
            { browser.closeAdTimer.cancel();
              browser.closeAdTimer= null;
              }
    		 browser.hideBannerAd();
    	     browser.hideHouseAd(); 
    	     browser.updateAds(); 
    	}
    }
