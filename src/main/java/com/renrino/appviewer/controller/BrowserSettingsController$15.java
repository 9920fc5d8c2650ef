/*
 * Click listener that ends an active session after an engine change. It is the positive button of
 * the warning that setFlashEngine shows. The host is marked terminating before terminate() is
 * called, and an inactive session is left alone.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class  BrowserSettingsController$15
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$15(BrowserSettingsController controller) {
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
