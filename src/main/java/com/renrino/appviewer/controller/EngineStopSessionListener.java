/*
 * Button handler that ends the flash session, reaching the controller through
 * SettingsMenu.browser. That field and its flashBrowser must be non-null when the button is
 * pressed.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class EngineStopSessionListener implements DialogInterface.OnClickListener {

    final SettingsMenu menuController;

    EngineStopSessionListener(SettingsMenu menuController) {
        this.menuController = menuController;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Stops a connected flash session and then sends a ping. It does nothing when not
        // connected.
        if (this.menuController.browser.flashBrowser.isConnected()) {
            this.menuController.browser.stopFlashSession(true);
            this.menuController.browser.flashBrowser.sendPing();
        }
    }
}
