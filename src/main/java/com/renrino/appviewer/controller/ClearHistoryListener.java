/*
 * Confirm handler for the clear-history prompt. The dialog and button id are ignored, so whichever
 * button it is set on clears history.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

/**
 * Confirm handler that clears history through clearHistory on the settings menu.
 */
class ClearHistoryListener implements DialogInterface.OnClickListener {
    final SettingsMenu controller;

    ClearHistoryListener(SettingsMenu controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        controller.clearHistory();
    }
}
