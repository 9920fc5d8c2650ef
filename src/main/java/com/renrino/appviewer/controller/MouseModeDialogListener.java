/*
 * Dismiss handler for the touch-mode instructions: it sets the mouseModePressed setting to true,
 * then cycles the mouse mode through the BrowserController of the owning TouchModeClickListener.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;

class MouseModeDialogListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int id) {
        AppUtils.setBooleanSetting(CommonUtils.SettingNames.mouseModePressed, true);
        owner.owner.cycleMouseMode();
    }

    final TouchModeClickListener owner;

    MouseModeDialogListener(TouchModeClickListener owner) {
        this.owner = owner;
    }
}
