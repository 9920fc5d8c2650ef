/*
 * Click listener for "No" on the clear-cache confirmation; it cancels the dialog and leaves each
 * cache untouched.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class  BrowserSettingsController$24
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$24(BrowserSettingsController controller) {
        this.controller = controller;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.cancel();
    }
}
