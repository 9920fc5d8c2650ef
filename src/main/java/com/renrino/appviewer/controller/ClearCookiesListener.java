/*
 * Confirm handler for the clear-cookies prompt. Both the dialog and the button id are ignored, so
 * any button wired to it clears cookies.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

/**
 * Confirm handler that clears cookies through the settings menu when clicked.
 */
class ClearCookiesListener implements DialogInterface.OnClickListener {
    final SettingsMenu controller;

    ClearCookiesListener(SettingsMenu controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        controller.clearCookies();
    }
}
