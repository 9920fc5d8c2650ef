/*
 * Positive-button listener for the fullscreen premium dialog. It starts the settings menu's
 * upgrade flow with false and the tag "Fullscreen", reaching the controller through the parent
 * runnable.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class FullscreenUpgradeListener implements DialogInterface.OnClickListener {
    final PremiumDialogRunnable parent;

    FullscreenUpgradeListener(PremiumDialogRunnable parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.parent.controller.settingsMenu.startUpgradeFlow(false, "Fullscreen");
    }
}
