/*
 * Runnable for the disconnect step. It logs, asks the flash browser to collect garbage, and then
 * sends it a ping.
 */
package com.renrino.appviewer.controller;

import com.renrino.appviewer.utils.AppUtils;

class DisconnectRunnable implements Runnable {
    final BrowserController controller;

    DisconnectRunnable(final BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        AppUtils.log("Disconnecting...");
        this.controller.flashBrowser.collectGarbage();
        this.controller.flashBrowser.sendPing();
    }
}
