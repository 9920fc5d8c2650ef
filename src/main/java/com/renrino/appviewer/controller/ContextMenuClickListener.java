/*
 * Carries out the AppWebView context-menu items for one hit URL, choosing the action by item id.
 */
package com.renrino.appviewer.controller;

import android.view.MenuItem;

import com.renrino.appviewer.BrowserObject;
import com.renrino.appviewer.DownloadTask;

class ContextMenuClickListener implements MenuItem.OnMenuItemClickListener {
    final String linkUrl;
    final AppWebView webView;

    ContextMenuClickListener(AppWebView webView, String linkUrl) {
        this.webView = webView;
        this.linkUrl = linkUrl;
    }

    public boolean onMenuItemClick(MenuItem item) {
        // Ids 0 (Save Image) and 2 (Download) both start a DownloadTask for the URL. Id 1 adds and
        // activates a new object beside the view's current one, then passes the URL to
        // loadUrlOrSearch. Every id returns true, marking the click handled.
        switch (item.getItemId()) {
            case 0:
            case 2:
                if (this.linkUrl != null) {
                    new DownloadTask(this.webView.activity).execute(this.linkUrl);
                }
                return true;
            case 1:
                BrowserObject current = this.webView.controller.browserObjects.getObjectForWebview(this.webView);
                this.webView.controller.addAndActivateObject(current, false, false, null, false);
                this.webView.controller.loadUrlOrSearch(this.linkUrl);
                return true;
            default:
                return true;
        }
    }
}
