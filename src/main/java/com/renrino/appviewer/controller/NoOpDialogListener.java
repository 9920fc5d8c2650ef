/*
 * Click handler that does nothing, so the dialog just closes through its button's default
 * dismissal.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    NoOpDialogListener(HomepageDialogListener homepageDialogListener) {
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
