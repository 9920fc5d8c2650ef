/*
 * Click listener for "upgrade" on the homepage premium prompt. It starts the upgrade flow with the
 * non-yearly item and source "SetHomepage".
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class  BrowserSettingsController$17
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$17(BrowserSettingsController controller) {
        this.controller = controller;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        controller.checkUpgradeAndBuy(false, "SetHomepage");
    }
}
