/*
 * On its dialog button, re-enables the controller's globe and flash buttons, then starts the
 * settings menu's upgrade flow with false and the label "UpgradeFlash".
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class DeclineUpgradeFlashListener implements DialogInterface.OnClickListener {
    final BrowserController controller;

    DeclineUpgradeFlashListener(BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.controller.globeButton.setEnabled(true);
        this.controller.flashButton.setEnabled(true);
        this.controller.settingsMenu.startUpgradeFlow(false, "UpgradeFlash");
    }
}
