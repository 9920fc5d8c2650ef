/*
 * Click listener for "Yes" on the clear-all-data confirmation; it delegates to clearAllData, which
 * also resets the tabs.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class  BrowserSettingsController$27
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$27(BrowserSettingsController controller) {
        this.controller = controller;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        controller.clearAllData();
    }
}
