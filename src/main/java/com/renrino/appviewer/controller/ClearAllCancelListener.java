/*
 * Dialog button listener that only cancels its dialog; the SettingsMenu argument is not kept.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class ClearAllCancelListener implements DialogInterface.OnClickListener {
    ClearAllCancelListener(SettingsMenu host) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
