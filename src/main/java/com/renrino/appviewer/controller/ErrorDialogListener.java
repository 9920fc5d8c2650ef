/*
 * A no-op Dismiss handler for the connection error dialog; the click only closes it, and the
 * argument is ignored.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class ErrorDialogListener implements DialogInterface.OnClickListener {
    ErrorDialogListener(ConnectionErrorRunnable errorRunnable) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
