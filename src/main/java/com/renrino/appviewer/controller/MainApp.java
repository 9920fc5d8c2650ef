/*
 * Application subclass that keeps a static reference to itself and, at startup, sets up the remote
 * interop layer and the WebView cookie sync manager.
 */
package com.renrino.appviewer.controller;

import android.app.Application;
import android.webkit.CookieSyncManager;

import com.renrino.remote.AVInterop;

public class MainApp extends Application {

    public static MainApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set before the setup calls, so code reached from them can already use it.
        instance = this;
        AVInterop.setup(this);
        CookieSyncManager.createInstance(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
