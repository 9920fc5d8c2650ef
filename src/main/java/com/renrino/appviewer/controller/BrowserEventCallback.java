package com.renrino.appviewer.controller;

/**
 * Receives connection, load, session, status and error events from a RemoteViewBrowser session.
 * Bounds are given as left, top, right, bottom.
 */
public interface BrowserEventCallback {
    void onConnected();

    void onBoundsChanged(int left, int top, int right, int bottom);

    void onBrowserReady(RemoteViewBrowser browser);

    void onBrowserMessage(RemoteViewBrowser browser, String message);

    void onBrowserRequest(RemoteViewBrowser browser, String value, String text, String tag);

    void onBrowserStatus(RemoteViewBrowser browser, String status, boolean enabled);

    void onSessionInfo(String first, String second, String third, String fourth, boolean firstFlag, boolean secondFlag, boolean thirdFlag, String extra);

    void onDisconnected();

    void onBrowserError(RemoteViewBrowser browser, String error);

    void onConnectionFailed();

    void onLoadStarted();

    void onLoadFinished();

    void onSessionStarted();

    void onSessionEnded();
}
