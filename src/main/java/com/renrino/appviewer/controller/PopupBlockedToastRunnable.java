/*
 * Shows a short toast with the popup-blocked message on the controller's activity; as a Runnable
 * it can be posted to run on the UI thread.
 */
package com.renrino.appviewer.controller;

import android.widget.Toast;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.photon.R;

class PopupBlockedToastRunnable implements Runnable {
    final BrowserController controller;

    PopupBlockedToastRunnable(BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        String message = AppUtils.getResourceString(R.string.messge_popupblocked);
        Toast t = Toast.makeText(controller.activity, message, Toast.LENGTH_SHORT);
        t.show();
    }
}
