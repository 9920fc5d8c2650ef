package com.renrino.appviewer.controller;

/**
 * Receives connection, load, session, status and error events from a RemoteViewBrowser session.
 * Sizes are given as width and height, then the old width and height.
 */
public interface BrowserEventCallback {
    void onHideKeyboard();

    void onViewportChanged(int width, int height, int oldWidth, int oldHeight);

    void onBrowserAttached(RemoteViewBrowser browser);

    void onTabClosed(RemoteViewBrowser browser, String tabId);

    void onTabOpened(RemoteViewBrowser browser, String tabId, String title, String url);

    void onTabLoadingChanged(RemoteViewBrowser browser, String tabId, boolean isLoading);

    void onCookieReceived(String domain, String path, String name, String value, boolean secure, boolean httpOnly, boolean session, String expires);

    void onThreeFingerTap();

    void onSessionStopped(RemoteViewBrowser browser, String error);

    void onFullscreenRequested();

    void onShowKeyboard();

    void onConnecting();

    void onTwoFingerTap();

    void onRemoteViewFocused();
}
