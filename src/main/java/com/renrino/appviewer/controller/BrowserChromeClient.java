/*
 * Routes WebView chrome events to the BrowserController. New windows become tabs, a closed window
 * removes its tab, and file inputs open a system chooser. Load progress drives the progress bar
 * and the active tab's title, and full-screen custom views are swapped in over the main container.
 * It reads and writes the controller's fields, such as browserObjects, progressBar, fullscreenView
 * and customViewCallback, directly. onShowCustomView and onHideCustomView are tied together by
 * fullscreenView, which is non-null only while a custom view is in the layout.
 */
package com.renrino.appviewer.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.renrino.appviewer.BrowserObject;

public class BrowserChromeClient extends WebChromeClient {
    final BrowserController screen;

    public BrowserChromeClient(BrowserController screen) {
        this.screen = screen;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // popup setting 0 opens windows only on a user gesture, 1 always opens them
        int openWindowSetting = SettingsMenu.getPopup();
        // Setting 0 opens a window only when isUserGesture is true, and setting 1 always opens
        // one. Any other value refuses every window by returning false, so WebView creates none.
        if ((openWindowSetting != 0 || !isUserGesture) && openWindowSetting != 1) {
            return false;
        }
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        BrowserObject parentObject = this.screen.browserObjects.getObjectForWebview(view);
        // The new tab, opened with the requesting tab as its parent, supplies the WebView.
        // sendToTarget must come after setWebView so that WebView picks it up.
        transport.setWebView(this.screen.addAndActivateObject(parentObject, false, false, null, false).getBrowser());
        resultMsg.sendToTarget();
        this.screen.resetToolbar(true);
        return true;
    }

    // Not declared by WebChromeClient in the SDK: WebView calls it for a page's file input. The
    // picked file reaches the page through MainActivity.onActivityResult, request 1.
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        this.screen.activity.fileUploadCallback = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        this.screen.activity.startActivityForResult(Intent.createChooser(intent, null), 1);
    }

    public void onCloseWindow(WebView window) {
        BrowserObject objectToClose = this.screen.browserObjects.getObjectForWebview(window);
        // Tabs are matched by identity. If no tab in the list is the same object, nothing is
        // closed.
        for (int i = 0; i < this.screen.browserObjects.size(); i++) {
            if (this.screen.browserObjects.get(i) == objectToClose) {
                this.screen.closeTab(i);
                return;
            }
        }
    }

    public void onHideCustomView() {
        if (this.screen.fullscreenView != null) {
            this.screen.mainLayout.removeView(this.screen.fullscreenView);
            // Chromium callbacks are not notified here
            if (!(this.screen.customViewCallback == null || (this.screen.customViewCallback.getClass().getName().contains(".chromium.")))) {
                this.screen.customViewCallback.onCustomViewHidden();
            }
            // Clearing both fields marks that no custom view is shown, so a second call does
            // nothing.
            this.screen.fullscreenView = null;
            this.screen.customViewCallback = null;
            this.screen.mainContainer.setVisibility(View.VISIBLE);
        }
    }

    public void onProgressChanged(WebView view, int progress) {
        if (this.screen.browserObjects.getActiveObject() == null) {
            return;
        }
        // Only progress from the active tab's own WebView updates the title or the bar value.
        // Other tabs skip straight to the check for 90 or more below.
        if (!(this.screen.browserObjects.getActiveObject().getBrowser() == null || this.screen.browserObjects.getActiveObject().getBrowser() != view)) {
            if (!(view == null || view.getTitle() == null || view.getTitle().equals(this.screen.browserObjects.getActiveObject().getWebtitle()))) {
                this.screen.browserObjects.getActiveObject().updateLocation(view.getTitle(), view.getUrl());
            }
            if (progress < 100 && this.screen.progressBar.getVisibility() == View.GONE) {
                this.screen.progressBar.setVisibility(View.VISIBLE);
            }
            // The bar runs 10 ahead of real progress, so 40 shows as 50. Values that would pass
            // 100 (progress 91 to 99, or 100) are shown as 95.
            int progressVal = progress + 10;
            if (progressVal > 100) {
                progressVal = 95;
            }
            if (this.screen.progressBar.isIndeterminate()) {
                this.screen.progressBar.setIndeterminate(false);
            }
            this.screen.progressBar.setProgress(progressVal);
        }
        // This check runs for any WebView, so a background tab reaching 90 also hides the bar and
        // sets it to 100.
        if (progress >= 90) {
            this.screen.progressBar.setVisibility(View.GONE);
            this.screen.progressBar.setProgress(100);
        }
    }

    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Any custom view already shown is removed first, so only one is ever in the layout.
        if (this.screen.fullscreenView != null) {
            onHideCustomView();
        }
        // A connected flash session is stopped before the custom view takes over the screen.
        if (this.screen.flashBrowser.isConnected()) {
            this.screen.stopFlashSession(true);
            this.screen.flashBrowser.sendPing();
        }
        this.screen.fullscreenView = view;
        this.screen.customViewCallback = callback;
        this.screen.mainContainer.setVisibility(View.GONE);
        // Index 0 places the view beneath the other children.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        view.setLayoutParams(params);
        this.screen.mainLayout.addView(view, 0);
    }
}
