/*
 * Confirmation handler for wiping all app data. It forwards to SettingsMenu.clearAllData and
 * ignores which, so any button wired to it clears everything.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class ClearAllListener implements DialogInterface.OnClickListener {
    final SettingsMenu controller;

    ClearAllListener(final SettingsMenu controller) {
        this.controller = controller;
    }

    /**
     * Positive button of the confirmation. It clears all data without any further prompt.
     */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.controller.clearAllData();
    }
}
