/*
 * Cancels its dialog when any button is clicked, whichever button it was.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    CancelDialogListener(SettingsMenu settingsMenu) {
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
