/*
 * Receiver whose results, delivered on the given handler, are discarded. The BrowserController
 * argument is not stored.
 */
package com.renrino.appviewer.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Result receiver with an empty body: every result code and bundle is dropped.
 */
class NoOpResultReceiver extends ResultReceiver {
    NoOpResultReceiver(final BrowserController controller, final Handler handler) {
        super(handler);
    }
    
    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
    }
}
