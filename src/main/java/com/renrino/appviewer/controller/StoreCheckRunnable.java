package com.renrino.appviewer.controller;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;

class StoreCheckRunnable implements Runnable {
    final BrowserController screen;

    StoreCheckRunnable(BrowserController screen) {
        this.screen = screen;
    }

    /**
     * suggestionFetcher is always cleared. adMode 1 becomes 2, so the next run takes the zoom
     * path. The offer shows only on Google Play.
     */
    public void run() {
        this.screen.suggestionFetcher = null;
        if (this.screen.adMode == 1) {
            this.screen.adMode = 2;
            if (AppUtils.getStoreType() == CommonUtils.StoreTypes.GOOGLEPLAY) {
                this.screen.showUpgradeOffer();
                return;
            }
            return;
        }
        this.screen.setDefaultZoom();
    }
}
