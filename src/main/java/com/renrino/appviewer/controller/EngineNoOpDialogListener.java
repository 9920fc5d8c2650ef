/*
 * Button handler with no effect. The SettingsMenu passed in is dropped, so the flash session and
 * settings stay as they are.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class EngineNoOpDialogListener implements DialogInterface.OnClickListener {

    EngineNoOpDialogListener(SettingsMenu menuController) {

    }

    /**
     * Does nothing on click, because AlertDialog buttons already dismiss the dialog.
     */
    public void onClick(DialogInterface dialog, int which) {

    }
}
