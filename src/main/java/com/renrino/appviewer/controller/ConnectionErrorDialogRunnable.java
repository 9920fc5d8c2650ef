/*
 * Shows a one-button error dialog on the browser's activity, saying the server connection failed
 * and how to try again. The dismiss button's listener does nothing, so pressing it only closes the
 * dialog.
 */
package com.renrino.appviewer.controller;

import android.app.AlertDialog;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.photon.R;

class ConnectionErrorDialogRunnable implements Runnable {
    final RemoteViewBrowser browser;

    ConnectionErrorDialogRunnable(RemoteViewBrowser browser) {
        this.browser = browser;
    }

    public void run() {
        new AlertDialog.Builder(this.browser.activity).setTitle("Error").setMessage("Error connecting to server. Please make sure your have a working internet connection. Please go to settings (Gear Icon) and change the port number and click on lightning bolt button to try again").setPositiveButton(AppUtils.getResourceString(R.string.buttondismiss), new ErrorDialogNoOpListener(this)).show();
    }
}
