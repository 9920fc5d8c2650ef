/*
 * Hands each WebView download request to a new DownloadTask on the screen's activity, passing only
 * the URL; the user agent, content disposition and length are not used.
 */
package com.renrino.appviewer.controller;

import android.webkit.DownloadListener;

import com.renrino.appviewer.DownloadTask;

class DownloadStartListener implements DownloadListener {
    final BrowserController screen;

    DownloadStartListener(BrowserController screen) {
        this.screen = screen;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // HTML pages are not downloaded
        if (!mimetype.trim().equalsIgnoreCase("text/html")) {
            DownloadTask downloadTask = new DownloadTask(this.screen.activity);
            downloadTask.execute(url);
        }
    }
}
