/*
 * Handles the fullscreen button by logging a FullscreenButton click under the UI category and then
 * hiding the screen's toolbar.
 */
package com.renrino.appviewer.controller;

import android.view.View;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;

class FullscreenClickListener implements View.OnClickListener {
    final BrowserController screen;

    FullscreenClickListener(BrowserController screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        AppUtils.trackEvent(CommonUtils.EventCategory.UI, CommonUtils.EventAction.Click, "FullscreenButton");
        this.screen.hideToolbar();
    }
}
