package com.renrino.appviewer.controller;

class ResetRunnable implements Runnable
{ final BrowserController browser;
ResetRunnable(BrowserController x) {browser = x; }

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
