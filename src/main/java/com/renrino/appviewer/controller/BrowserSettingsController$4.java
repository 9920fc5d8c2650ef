/*
 * Click listener for "upgrade" on the ad block premium prompt. It starts the upgrade flow with the
 * non-yearly item and source "AdBlock".
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class  BrowserSettingsController$4
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$4(BrowserSettingsController browserSettingsController) {
        this.controller = browserSettingsController;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        controller.checkUpgradeAndBuy(false, "AdBlock");
    }
}
