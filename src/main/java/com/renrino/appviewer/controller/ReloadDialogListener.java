package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class ReloadDialogListener implements DialogInterface.OnClickListener {
    final SettingsMenu host;

    ReloadDialogListener(SettingsMenu host) {
        this.host = host;
    }

    /**
     * Every button wired to this listener clears the caches; which is ignored.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.host.clearCaches();
    }
}
