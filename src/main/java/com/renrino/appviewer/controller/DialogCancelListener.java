package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final PromptRunnable task;
    
    DialogCancelListener(final PromptRunnable task) {
        this.task = task;
    }
    
    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        // A dialog cancel replies "jr<id>;__renrino__cancel__", the same reply the Cancel button
        // sends.
        this.task.browser.sendCommand("jr" + this.task.requestId + ";__renrino__cancel__");
    }
}
