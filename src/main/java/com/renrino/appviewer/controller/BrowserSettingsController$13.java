/*
 * Click listener that ends an active remote session after a local access change. It is the
 * positive button of the warning that setFlashLocal shows. The terminating flag is set on the host
 * before terminate() runs, and nothing happens if the session is already inactive.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class  BrowserSettingsController$13
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$13(BrowserSettingsController controller) {
        this.controller = controller;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        if (controller.browserHost.flashSession.isActive()) {
            controller.browserHost.setTerminating(true);
            controller.browserHost.flashSession.terminate();
            return;
        }
    }
}
