/*
 * Dialog button listener that does nothing, so pressing the button only closes the dialog; the
 * runnable passed in is ignored.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class ErrorDialogNoOpListener implements DialogInterface.OnClickListener {
    ErrorDialogNoOpListener(ConnectionErrorDialogRunnable runnable) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
