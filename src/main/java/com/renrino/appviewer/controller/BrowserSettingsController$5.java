/*
 * Click listener for "maybe later" on the bandwidth premium prompt. It logs a DeclineBuy event
 * with source "BandwidthSetting"; the bandwidth was already capped at index 5.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

import com.renrino.appviewer.utils.CommonUtils;

class  BrowserSettingsController$5
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$5(BrowserSettingsController controller) {
        this.controller = controller;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        CommonUtils.trackEvent(CommonUtils.EventCategory.Commerce, CommonUtils.EventAction.DeclineBuy, "BandwidthSetting");
    }
}
