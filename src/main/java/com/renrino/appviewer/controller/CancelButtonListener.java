/*
 * Cancel button handler for a prompt dialog. It replies to the remote browser with "jr", the
 * request ID, ";" and the cancel marker, for example "jr4;__renrino__cancel__".
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class CancelButtonListener implements DialogInterface.OnClickListener
{
    final PromptRunnable task;
    
    CancelButtonListener(final PromptRunnable task) {
        this.task = task;
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.task.browser.sendCommand("jr" + this.task.requestId + ";__renrino__cancel__");
    }
}
