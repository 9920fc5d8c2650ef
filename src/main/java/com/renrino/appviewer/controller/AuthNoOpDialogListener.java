/*
 * Dialog button listener that does nothing; its constructor ignores the BrowserPageClient it
 * receives.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class AuthNoOpDialogListener implements DialogInterface.OnClickListener {
    AuthNoOpDialogListener(BrowserPageClient browserPageClient) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
