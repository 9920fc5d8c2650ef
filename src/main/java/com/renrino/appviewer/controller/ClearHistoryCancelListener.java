/*
 * Cancel handler for the clear-history prompt. cancel() dismisses the dialog, and history is left
 * untouched.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

/**
 * Cancels the dialog when clicked; the settings menu argument is ignored.
 */
class ClearHistoryCancelListener implements DialogInterface.OnClickListener {
    ClearHistoryCancelListener(SettingsMenu controller) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
