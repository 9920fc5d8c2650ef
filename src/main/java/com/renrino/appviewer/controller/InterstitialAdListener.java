/*
 * Reacts to interstitial ad callbacks on the shared browser controller. It starts the flash
 * session after a close, and drops and reloads the ad after a close or a load failure. It stops
 * the interstitial timer when the ad opens.
 */
package com.renrino.appviewer.controller;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils.EventAction;
import com.renrino.appviewer.utils.CommonUtils.EventCategory;
import com.google.android.gms.ads.AdListener;

// Tracks interstitial ad events
class InterstitialAdListener extends AdListener
{ boolean leftApp = false;
    final BrowserController browser;
    InterstitialAdListener(BrowserController controller){ browser = controller; }

  @Override
  public void onAdClosed()
  { AppUtils.log("Interstitial ad closed");
    if(!leftApp)
      { browser.startFlashSession();

        // Detaching the listener before dropping the reference keeps the spent ad from calling
        // back into this object after a new one is created.
        if (browser.interstitialAd!=null)
          { browser.interstitialAd.setAdListener(null);
            browser.interstitialAd = null;
            }

        browser.initInterstitialAd();
        }
	}

  @Override
  public void onAdFailedToLoad(int errorCode)
  { AppUtils.log("Interstitial ad failed to load");
    // Same cleanup as after a close, but no flash session is started, so a failed load only queues
    // a fresh ad.
    if (browser.interstitialAd!=null)
    { browser.interstitialAd.setAdListener(null);
    browser.interstitialAd = null;
  }
      browser.initInterstitialAd();
	}

  @Override
  public void onAdLeftApplication()
  { leftApp = true;
    AppUtils.log("Interstitial ad left app");
    // Keep the globe button and flash button responsive
    browser.globeButton.setEnabled(true);
    browser.flashButton.setEnabled(true);
	}

  @Override
  public void onAdLoaded()
  {

	}
  @Override
  public void onAdOpened()
  { if(browser.interstitialTimer!=null)
    { browser.interstitialTimer.cancel();
      browser.interstitialTimer = null;
      }
    AppUtils.log("Interstitial ad opened");
    AppUtils.trackEvent(EventCategory.UI, EventAction.ShowAd, "InterstitialOpen");
	}
}
