/*
 * Builds and shows a text prompt dialog on the browser's activity, filled in with initialText and
 * showing message. The Okay button, the Cancel button and cancelling the dialog (for example with
 * back) each get their own listener. Every listener is given this runnable, so it can read
 * requestTag and the other fields, and the Okay listener also gets the input field.
 */
package com.renrino.appviewer.controller;

import android.app.AlertDialog;
import android.widget.EditText;

class PromptDialogRunnable implements Runnable {

    final String initialText;
    final RemoteViewBrowser browser;
    final String message;
    final String requestTag;

    PromptDialogRunnable(RemoteViewBrowser browser, String initialText, String message, String requestTag) {
        this.browser = browser;
        this.initialText = initialText;
        this.message = message;
        this.requestTag = requestTag;
    }

    public void run() {
        final EditText input = new EditText(browser.activity);
        input.setText(initialText);
        AlertDialog.Builder alert = new AlertDialog.Builder(browser.activity);
        alert.setMessage(message).setCancelable(true).setOnCancelListener(new PromptDialogCancelListener(this)).setPositiveButton("Okay", new PromptOkListener(this, input)).setNegativeButton("Cancel", new PromptCancelListener(this));
        AlertDialog dialog = alert.create();
        // The EditText becomes the dialog's content after create and before show.
        dialog.setView(input);
        dialog.show();
    }
}
