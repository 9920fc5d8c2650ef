/*
 * Cancel listener owned by one PromptDialogRunnable. It reads that runnable's browser and
 * requestTag when the cancel happens, not at construction.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

/**
 * When the prompt dialog is cancelled, sends the browser "jr" followed by the request tag and a
 * cancel marker.
 */
class PromptDialogCancelListener implements DialogInterface.OnCancelListener {
    final PromptDialogRunnable promptRunnable;

    PromptDialogCancelListener(PromptDialogRunnable runnable) {
        this.promptRunnable = runnable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // For example, a requestTag of 7 sends jr7;__renrino__cancel__, with no separator between
        // jr and the tag.
        this.promptRunnable.browser.sendCommand("jr" + this.promptRunnable.requestTag + ";__renrino__cancel__");
    }
}
