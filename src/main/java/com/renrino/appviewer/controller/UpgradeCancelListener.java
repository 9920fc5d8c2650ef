package com.renrino.appviewer.controller;

import android.content.DialogInterface;

/**
 * Runs when the upgrade dialog is cancelled. It enables globeButton and flashButton, so both can
 * be pressed again if they had been disabled.
 */
class UpgradeCancelListener implements DialogInterface.OnCancelListener {
    final BrowserController controller;

    UpgradeCancelListener(BrowserController controller) {
        this.controller = controller;
    }

    /**
     * Cancelling the dialog re-enables both the globe and flash buttons.
     */
    public void onCancel(DialogInterface dialog) {
        this.controller.globeButton.setEnabled(true);
        this.controller.flashButton.setEnabled(true);
    }
}
