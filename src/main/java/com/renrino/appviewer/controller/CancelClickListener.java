/*
 * Dialog button handler that cancels the dialog, which also fires any OnCancelListener set on that
 * dialog.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
    CancelClickListener(final SettingsMenu settingsMenu) {
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.cancel();
    }
}
