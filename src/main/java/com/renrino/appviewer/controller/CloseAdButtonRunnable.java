/*
 * Runs when the timer started by AdLoadListener fires. It shows the screen's close-ad button, then
 * cancels and clears closeAdButtonTimer, so the next ad load finds no timer pending.
 */
package com.renrino.appviewer.controller;

import android.view.View;

import com.renrino.appviewer.utils.AppUtils;

class CloseAdButtonRunnable implements Runnable {
    final AdLoadListener adListener;

    CloseAdButtonRunnable(AdLoadListener adListener) {
        this.adListener = adListener;
    }

    public void run() {
        this.adListener.screen.closeAdButton.setVisibility(View.VISIBLE);
        AppUtils.log("Close ad button set visible");
        if (this.adListener.screen.closeAdButtonTimer != null) {
            this.adListener.screen.closeAdButtonTimer.cancel();
            this.adListener.screen.closeAdButtonTimer = null;
        }
    }
}
