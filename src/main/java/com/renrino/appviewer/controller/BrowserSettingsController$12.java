/*
 * Click listener that cancels its dialog; the clear-cookies confirmation uses it as the "No"
 * button, so no cookie state is touched.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class  BrowserSettingsController$12
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$12(BrowserSettingsController controller) {
        this.controller = controller;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.cancel();
    }
}
