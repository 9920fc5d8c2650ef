/*
 * Decides what to show after each banner ad load attempt: the banner, a house ad, or neither. The
 * choice rests on AppUtils.isExpired and, after a successful load, on a random draw against the
 * screen's houseAdPercent. When a load succeeds and isExpired is true, it also hides the close-ad
 * button, cancels both pending ad timers and starts a new one. The new timer's
 * CloseAdButtonRunnable later shows the button again.
 */
package com.renrino.appviewer.controller;

import android.view.View;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.remote.RepeatingTimer;

import java.util.Random;

class AdLoadListener extends com.google.android.gms.ads.AdListener {
    final BrowserController screen;

    AdLoadListener(BrowserController screen) {
        this.screen = screen;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        AppUtils.log(AdLoadListener.class.getName() + " - Failed to receive ad (" + errorCode + ")");
        // When not expired, both ads are hidden and nothing else is done.
        if (!AppUtils.isExpired()) {
            this.screen.hideBannerAd();
            this.screen.hideHouseAd();
            return;
        }
        this.screen.hideBannerAd();
        this.screen.showHouseAd();
    }

    @Override
    public void onAdLoaded() {
        // rand is 0 to 99 and the test below uses <=, so a houseAdPercent of 10 matches 11 of 100
        // draws (0 through 10). Even then, the expired check that follows can hide both ads again.
        Random r = new Random();
        int rand = r.nextInt(100);
        AppUtils.log("House Ad Random:" + rand + " House Ad Show percent:" + this.screen.houseAdPercent);
        if (rand <= this.screen.houseAdPercent) {
            this.screen.hideBannerAd();
            this.screen.showHouseAd();
        }
        // The random result is overridden here: when not expired, both ads are hidden, and the
        // close button and timers are left untouched.
        if (!AppUtils.isExpired()) {
            this.screen.hideBannerAd();
            this.screen.hideHouseAd();
            return;
        }
        // Old timers are cancelled and cleared before the new one is made, so a timer from an
        // earlier load cannot show the button ahead of this one.
        this.screen.closeAdButton.setVisibility(View.INVISIBLE);
        if (this.screen.closeAdButtonTimer != null) {
            this.screen.closeAdButtonTimer.cancel();
            this.screen.closeAdButtonTimer = null;
        }
        if (this.screen.closeAdTimer != null) {
            this.screen.closeAdTimer.cancel();
            this.screen.closeAdTimer = null;
        }
        // the close button becomes visible once this timer fires
        this.screen.closeAdButtonTimer = new RepeatingTimer(this.screen.handler, 8.0d, false, new CloseAdButtonRunnable(this));
        AppUtils.log("Starting close ad button timer");
        this.screen.closeAdButtonTimer.start();
        AppUtils.trackEvent(CommonUtils.EventCategory.UI, CommonUtils.EventAction.ShowAd, "ShowBannerAd");
    }
}
