package com.renrino.appviewer.controller;

/**
 * Receives connection, load, session, status and error events from a RemoteViewBrowser session.
 * Bounds are given as left, top, right, bottom.
 */
public interface BrowserEventCallback {
    void onBrowserClosed();

    void onViewportChanged(int left, int top, int right, int bottom);

    void onBrowserAttached(RemoteViewBrowser browser);

    void onUrlChanged(RemoteViewBrowser browser, String message);

    void onDownloadRequested(RemoteViewBrowser browser, String value, String text, String tag);

    void onNavigationRequested(RemoteViewBrowser browser, String status, boolean enabled);

    void openNewWindow(String first, String second, String third, String fourth, boolean firstFlag, boolean secondFlag, boolean thirdFlag, String extra);

    void onStart2();

    void onSessionStopped(RemoteViewBrowser browser, String error);

    void onPause();

    void onStop();

    void onDestroy();

    void onRefresh();

    void onRemoteViewFocused();
}
