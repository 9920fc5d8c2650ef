package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final BrowserController controller;

    DialogCancelListener3(BrowserController controller) {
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
