/*
 * Handles the love button by logging a loveButton click under the UI category and then opening the
 * screen's overflow menu.
 */
package com.renrino.appviewer.controller;

import android.view.View;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;

class LoveClickListener implements View.OnClickListener {
    final BrowserController screen;

    LoveClickListener(BrowserController screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        AppUtils.trackEvent(CommonUtils.EventCategory.UI, CommonUtils.EventAction.Click, "loveButton");
        this.screen.showOverflowMenu();
    }

}
