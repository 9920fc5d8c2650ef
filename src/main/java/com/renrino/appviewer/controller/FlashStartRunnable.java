/*
 * Runs when the interstitial timer fires. It stops that timer, starts the flash session, then
 * detaches and drops the current interstitial ad and loads a new one.
 */
package com.renrino.appviewer.controller;

import com.renrino.appviewer.utils.AppUtils;

class FlashStartRunnable implements Runnable
{
    final BrowserController controller;
    
    FlashStartRunnable(final BrowserController controller) {
        this.controller = controller;
    }
    
    @Override
    public void run() {
        // The timer is cancelled and nulled first so it cannot fire this task again.
        this.controller.interstitialTimer.cancel();
        this.controller.interstitialTimer = null;
        AppUtils.log("Starting flash using timer...");
        this.controller.startFlashSession();
        if (this.controller.interstitialAd != null) {
            // The listener is cleared before the reference is dropped, so the old ad stops calling
            // back.
            this.controller.interstitialAd.setAdListener(null);
        }
        this.controller.interstitialAd = null;
        this.controller.initInterstitialAd();
    }
}
