/*
 * Button handler with no effect. The SettingsMenu is dropped, so choosing it keeps any flash
 * session running.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

/**
 * Does nothing on click, because AlertDialog buttons already dismiss the dialog.
 */
class LocalAccessNoOpDialogListener implements DialogInterface.OnClickListener {
    LocalAccessNoOpDialogListener(SettingsMenu menuController) {

    }

    public void onClick(DialogInterface dialog, int which) {

    }
}
