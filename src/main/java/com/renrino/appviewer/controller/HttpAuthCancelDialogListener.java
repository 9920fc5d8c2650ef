/*
 * Cancels the pending HTTP authentication request when the dialog button it is attached to is
 * pressed; the BrowserPageClient argument is not kept.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

class HttpAuthCancelDialogListener implements DialogInterface.OnClickListener {
    final HttpAuthHandler authHandler;

    HttpAuthCancelDialogListener(BrowserPageClient browserPageClient, HttpAuthHandler handler) {
        this.authHandler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.authHandler.cancel();
    }
}
