package com.renrino.appviewer.controller;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;

class StoreCheckRunnable implements Runnable {
    final BrowserController screen;

    StoreCheckRunnable(BrowserController screen) {
        this.screen = screen;
    }

    /**
     * flashConfigRequest is always cleared. adMode 1 becomes 2, so the next flash request skips
     * the fetch. The offer shows only on Google Play.
     */
    public void run() {
        this.screen.flashConfigRequest = null;
        if (this.screen.adMode == 1) {
            this.screen.adMode = 2;
            if (AppUtils.getStoreType() == CommonUtils.StoreTypes.GOOGLEPLAY) {
                this.screen.showUpgradeOffer();
                return;
            }
            return;
        }
        this.screen.fetchFlashConfig();
    }
}
