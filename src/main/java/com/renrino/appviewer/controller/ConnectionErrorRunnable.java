/*
 * Reports a failed server profile fetch: clears the pending flash config request, shows a
 * dismiss-only error dialog unless the activity is finishing, re-enables the globe and flash
 * buttons, and records a tracking event carrying the stored fetch error.
 */
package com.renrino.appviewer.controller;

import android.app.AlertDialog;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.appviewer.utils.CommonUtils.EventAction;
import com.renrino.appviewer.utils.CommonUtils.EventCategory;

class ConnectionErrorRunnable implements Runnable {
    final BrowserController controller;

    ConnectionErrorRunnable(BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.flashConfigRequest = null;
        AlertDialog.Builder b = new AlertDialog.Builder(this.controller.activity)
                .setTitle("Error connecting")
                .setMessage("Please make sure you are connected to the Internet or you are not blocked from reaching our servers.")
                .setPositiveButton("Dismiss",
                        new ErrorDialogListener(this));
        // Showing a dialog for a finishing activity can throw a bad window token error, so it is
        // skipped then; the buttons are re-enabled either way.
        if (!this.controller.activity.isFinishing()) {
            b.show();
        }
        controller.globeButton.setEnabled(true);
        controller.flashButton.setEnabled(true);

        AppUtils.trackEvent(CommonUtils.EventCategory.Network, CommonUtils.EventAction.GetServerProfileFail, "GetServerProfileFailed 5 - " + controller.profileFetchError);
    }
}
