/*
 * Turns off flash mode on the active tab when the stop button is clicked: it clears the tab's
 * flash flag, hides the flash buttons and refreshes the active browser view. The click is logged
 * first, even when there is no active tab or the tab is not in flash mode, in which case nothing
 * else happens.
 */
package com.renrino.appviewer.controller;

import android.view.View;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;

class FlashStopClickListener implements View.OnClickListener {
    final BrowserController screen;

    FlashStopClickListener(BrowserController screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        AppUtils.trackEvent(CommonUtils.EventCategory.UI, CommonUtils.EventAction.Click, "FlashStopButton");
        if (this.screen.browserObjects.getActiveObject() != null && this.screen.browserObjects.getActiveObject().isFlashMode()) {
            this.screen.browserObjects.getActiveObject().setFlashMode(false);
            this.screen.setFlashButtonsVisible(false);
            this.screen.refreshActiveBrowserView();
        }
    }
}
