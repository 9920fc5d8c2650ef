package com.renrino.appviewer.controller;

import android.content.DialogInterface;

/**
 * Confirm handler that clears cookies through the settings menu when clicked.
 */
class ActionDialogListener implements DialogInterface.OnClickListener {
    final SettingsMenu controller;

    ActionDialogListener(SettingsMenu controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        controller.clearCookies();
    }
}
