package com.renrino.appviewer.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Result receiver with an empty body: every result code and bundle is dropped.
 */
class BrowserViewController$34 extends ResultReceiver {
    BrowserViewController$34(final BrowserController browserViewController, final Handler handler) {
        super(handler);
    }
    
    @Override
    protected void onReceiveResult(final int n, final Bundle bundle) {
    }
}
