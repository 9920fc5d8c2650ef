/*
 * Click listener for "Yes" on the clear-cookies confirmation; it delegates to the controller's
 * clearCookies.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class  BrowserSettingsController$21
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$21(BrowserSettingsController controller) {
        this.controller = controller;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        controller.clearCookies();
    }
}
