/*
 * Dialog button listener that answers the session's pending prompt with true by sending "jr", the
 * requestId and ";true"; for requestId 7 the command is "jr7;true".
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class ConfirmSendListener implements DialogInterface.OnClickListener {
    final PromptRunnable session;

    ConfirmSendListener(PromptRunnable session) {
        this.session = session;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.session.browser.sendCommand("jr" + this.session.requestId + ";true");
    }
}
