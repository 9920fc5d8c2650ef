/*
 * Confirm handler for the clear-cache prompt that forwards to clearCaches on the SettingsMenu it
 * was built with. The dialog argument is unused.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class ClearCacheListener implements DialogInterface.OnClickListener {
    final SettingsMenu host;

    ClearCacheListener(SettingsMenu host) {
        this.host = host;
    }

    /**
     * Every button wired to this listener clears the caches; which is ignored.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.host.clearCaches();
    }
}
