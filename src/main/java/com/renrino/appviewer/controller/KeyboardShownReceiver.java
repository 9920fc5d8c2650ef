/*
 * Result callback run on the constructor's handler. It logs each code and hands itself to the
 * DeferredEnableRunnable it may queue.
 */
package com.renrino.appviewer.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.renrino.appviewer.utils.AppUtils;

class KeyboardShownReceiver extends ResultReceiver {
    /**
     * Its activity must be set before a nonzero result arrives, since runOnUiThread is called on
     * it. The queued runnable is built from this receiver.
     */
    final BrowserController controller;

    KeyboardShownReceiver(final BrowserController controller, final Handler handler) {
        super(handler);
        this.controller = controller;
    }

    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
        AppUtils.log("The result is:" + resultCode);
        // Only a nonzero result schedules the deferred enable, which runs on the UI thread. Zero
        // is only logged.
        if (resultCode != 0) {
            this.controller.activity.runOnUiThread(new DeferredEnableRunnable(this));
        }
    }
}
