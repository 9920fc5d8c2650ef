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
        // Hiding the start button first keeps it from being tapped again while flash mode starts.
        this.screen.flashStartButton.setVisibility(View.GONE);
        AppUtils.trackEvent(CommonUtils.EventCategory.UI, CommonUtils.EventAction.Click, "FlashStartButton");
        this.screen.startFlashMode();
    }
}
