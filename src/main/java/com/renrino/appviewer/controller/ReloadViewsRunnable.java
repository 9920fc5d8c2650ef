/*
 * Hides the house ad and then calls the screen's updateAds, in that order.
 */
package com.renrino.appviewer.controller;

class ReloadViewsRunnable implements Runnable {

    final BrowserController screen;

    ReloadViewsRunnable(BrowserController screen) {
        this.screen = screen;
    }

    public void run() {
        this.screen.hideHouseAd();
        this.screen.updateAds();
    }
}
