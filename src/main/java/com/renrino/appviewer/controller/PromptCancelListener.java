/*
 * Cancel handler for a text prompt dialog. It replies "jr", the request tag and the cancel marker,
 * for example "jr5;__renrino__cancel__".
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class PromptCancelListener implements DialogInterface.OnClickListener {
    final PromptDialogRunnable task;

    PromptCancelListener(final PromptDialogRunnable task) {
        this.task = task;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        task.browser.sendCommand("jr" + task.requestTag + ";__renrino__cancel__");
    }
}
