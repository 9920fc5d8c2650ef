/*
 * Click listener that does nothing; setFlashLocal uses it for "Do it Later", so the already-stored
 * local access value stays and the session keeps running.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class  BrowserSettingsController$11
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$11(BrowserSettingsController controller) {
        this.controller = controller;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
    }
}
