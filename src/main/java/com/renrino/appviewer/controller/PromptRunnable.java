/*
 * Builds and shows an alert or confirm dialog for a message from the remote browser. Its button
 * and cancel listeners reply to the browser using this task's request ID.
 */
package com.renrino.appviewer.controller;

import android.app.AlertDialog;

class PromptRunnable implements Runnable
{
    final RemoteViewBrowser browser;
    final String message;
    final String requestId;
    final String type;
    
    PromptRunnable(final RemoteViewBrowser browser, final String message, final String requestId, final String type) {
        this.browser = browser;
        this.message = message;
        this.requestId = requestId;
        this.type = type;
    }
    
    @Override
    public void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.browser.getContext()).setMessage(this.message).setOnCancelListener(new DialogCancelListener(this)).setPositiveButton("Okay", new ConfirmSendListener(this));
        // type holds the whole server message, so its prefix picks the dialog. "ja" gives the
        // title Alert with only Okay. "jc" gives the title Confirm and adds a Cancel button.
        if (this.type.startsWith("ja")) {
            builder.setTitle("Alert");
        }
        if (this.type.startsWith("jc")) {
            builder.setTitle("Confirm");
            builder.setNegativeButton("Cancel", new CancelButtonListener(this));
        }
        builder.show();
    }
}
