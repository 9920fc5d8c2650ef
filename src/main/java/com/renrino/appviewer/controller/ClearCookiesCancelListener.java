/*
 * Cancel handler for the clear-cookies prompt. The SettingsMenu argument is not stored, and no
 * cookie state is touched.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

/**
 * Cancels the dialog, which also fires any registered cancel listener.
 */
class ClearCookiesCancelListener implements DialogInterface.OnClickListener {
    ClearCookiesCancelListener(SettingsMenu controller) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
