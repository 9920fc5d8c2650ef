/*
 * OK handler for a text prompt dialog. It replies "jr", the request tag, ";" and the typed text.
 * With tag 5 and input "abc" it sends "jr5;abc".
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;
import android.widget.EditText;

class PromptOkListener implements DialogInterface.OnClickListener {
    final PromptDialogRunnable task;
    final EditText input;

    PromptOkListener(final PromptDialogRunnable task, final EditText input) {
        this.task = task;
        this.input = input;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        task.browser.sendCommand("jr" + task.requestTag + ";" + input.getText().toString());
    }
}
