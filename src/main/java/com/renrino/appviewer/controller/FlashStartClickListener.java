package com.renrino.appviewer.controller;

import android.view.View;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;

class FlashStartClickListener implements View.OnClickListener {
    final BrowserController screen;

    FlashStartClickListener(BrowserController screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // requestFlashMode disables the button while flash mode starts; the session's start hides
        // it, and every path that ends before that leaves it shown.
        AppUtils.trackEvent(CommonUtils.EventCategory.UI, CommonUtils.EventAction.Click, "FlashStartButton");
        this.screen.requestFlashMode();
    }
}
