/*
 * Click listener for "Cancel" in the homepage editor dialog; it closes the dialog and stores
 * nothing.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class  BrowserSettingsController$18
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$18(BrowserSettingsController controller) {
        this.controller = controller;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.cancel();
    }
}
