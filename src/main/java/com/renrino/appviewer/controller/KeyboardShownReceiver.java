package com.renrino.appviewer.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.renrino.appviewer.utils.AppUtils;

class KeyboardShownReceiver extends ResultReceiver {
    final BrowserController controller;

    KeyboardShownReceiver(final BrowserController controller, final Handler handler) {
        super(handler);
        this.controller = controller;
    }

    @Override
    protected void onReceiveResult(final int n, final Bundle bundle) {
        AppUtils.log("The result is:" + n);
        // Only a nonzero result schedules the deferred enable, which runs on the UI thread. Zero
        // is only logged.
        if (n != 0) {
            this.controller.activity.runOnUiThread(new DeferredEnableRunnable(this));
        }
    }
}
