/*
 * Click listener for "upgrade" on the bandwidth premium prompt. It starts the upgrade flow with
 * the non-yearly item and source "BandwidthSetting".
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class  BrowserSettingsController$6
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$6(BrowserSettingsController controller) {
        this.controller = controller;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        controller.checkUpgradeAndBuy(false, "BandwidthSetting");
    }
}
