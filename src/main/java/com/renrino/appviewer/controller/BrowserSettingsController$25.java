/*
 * Click listener for "Yes" on the clear-cache confirmation; it delegates to clearBrowserCache on
 * the controller.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class  BrowserSettingsController$25
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$25(BrowserSettingsController controller) {
        this.controller = controller;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        controller.clearBrowserCache();
    }
}
