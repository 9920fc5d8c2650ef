/*
 * Click listener for "Yes" on the clear-history confirmation; it delegates to
 * clearBrowsingHistory, which also reloads every tab.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class  BrowserSettingsController$23
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$23(BrowserSettingsController controller) {
        this.controller = controller;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        controller.clearBrowsingHistory();
    }
}
