/*
 * Records the first press of the normal-screen button by setting normalScreenPressed, writing it
 * only while it is not yet set. It then calls resetToolbar(true) on every click.
 */
package com.renrino.appviewer.controller;

import android.view.View;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;

class ScreenModeClickListener implements View.OnClickListener {
    final BrowserController screen;

    ScreenModeClickListener(BrowserController screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        if (!this.screen.isNormalScreenPressed()) {
            AppUtils.setBooleanSetting(CommonUtils.SettingNames.normalScreenPressed, true);
        }
        this.screen.resetToolbar(true);
    }
}
