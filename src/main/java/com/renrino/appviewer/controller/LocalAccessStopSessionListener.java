/*
 * Same steps as EngineStopSessionListener: through SettingsMenu.browser it ends a connected flash
 * session with stopFlashSession(true) and then pings. menuController.browser and its flashBrowser
 * must be non-null when clicked.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class LocalAccessStopSessionListener implements DialogInterface.OnClickListener {
    final SettingsMenu menuController;

    LocalAccessStopSessionListener(SettingsMenu menuController) {
        this.menuController = menuController;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Only a connected flash session is stopped, and the ping is sent after the stop.
        // Otherwise nothing happens.
        if (this.menuController.browser.flashBrowser.isConnected()) {
            this.menuController.browser.stopFlashSession(true);
            this.menuController.browser.flashBrowser.sendPing();
        }
    }
}
