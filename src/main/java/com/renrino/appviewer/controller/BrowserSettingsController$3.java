/*
 * Click listener for "maybe later" on the ad block premium prompt. It only logs a DeclineBuy event
 * with source "AdBlock"; handleSettingClick has already forced the setting back to off.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

import com.renrino.appviewer.utils.CommonUtils;

class  BrowserSettingsController$3
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$3(BrowserSettingsController browserSettingsController) {
        this.controller = browserSettingsController;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        CommonUtils.trackEvent(CommonUtils.EventCategory.Commerce, CommonUtils.EventAction.DeclineBuy, "AdBlock");
    }
}
