/*
 * A no-op dialog button handler; the click just closes the dialog, and the argument is ignored.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class EmptyBrowserDialogListener implements DialogInterface.OnClickListener {
    EmptyBrowserDialogListener(BrowserController controller) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
