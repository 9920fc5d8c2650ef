/*
 * Result callback run on the constructor's handler, doing no work itself. Both follow-up runnables
 * take this receiver and call the controller through its controller field, one for hideKeyboard
 * and one for setFlashButtonsVisible(true).
 */
package com.renrino.appviewer.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.renrino.appviewer.utils.AppUtils;

class KeyboardToggleReceiver extends ResultReceiver {
    /**
     * Must have a handler and an activity by the time a result arrives, as each branch uses one of
     * them.
     */
    final BrowserController controller;

    KeyboardToggleReceiver(final BrowserController controller, final Handler handler) {
        super(handler);
        this.controller = controller;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Zero posts the keyboard hide to the controller's handler. Any other code is logged
        // and shows the flash buttons on the UI thread.
        if (resultCode == 0) {
            controller.handler.post(new HideKeyboardRunnable(this));
        } else {
            AppUtils.log("Keyboard selected show " + resultCode);
            controller.activity.runOnUiThread(new ShowFlashButtonsRunnable(this));
        }
    }
}
