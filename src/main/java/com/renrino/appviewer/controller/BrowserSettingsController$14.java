/*
 * Click listener that does nothing; setFlashEngine uses it for "Do it Later", leaving the new
 * engine value stored while the session keeps running.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class  BrowserSettingsController$14
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$14(BrowserSettingsController controller) {
        this.controller = controller;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
    }
}
