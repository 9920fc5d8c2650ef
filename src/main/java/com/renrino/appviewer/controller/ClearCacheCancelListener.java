/*
 * Cancel-button handler for the clear-cache prompt. cancel() on the passed dialog also dismisses
 * it, and nothing is cleared.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

/**
 * Cancels the prompt dialog when clicked; the constructor argument is ignored.
 */
class ClearCacheCancelListener implements DialogInterface.OnClickListener {
    ClearCacheCancelListener(SettingsMenu controller) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
