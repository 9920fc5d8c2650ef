/*
 * Passes the text response of a suggestion request, with the controller, to
 * BrowserController.showSuggestions. Start, error and bitmap events are ignored, so a failed
 * request leaves the suggestion list unchanged.
 */
package com.renrino.appviewer.controller;

import android.graphics.Bitmap;

import com.renrino.appviewer.async.AsyncHttpCallback;
import com.renrino.appviewer.async.AsyncHttpRequest;

class SearchResultCallback implements AsyncHttpCallback {
    SearchResultCallback(BrowserController owner) {
        this.owner = owner;
    }

    @Override
    public void onBitmapLoaded(AsyncHttpRequest request, Bitmap bitmap) {
    }

    @Override
    public void onError(AsyncHttpRequest request, Exception error) {

    }

    @Override
    public void onStart(AsyncHttpRequest request) {
    }

    @Override
    public void onTextLoaded(AsyncHttpRequest request, String text) {
        BrowserController.showSuggestions(this.owner, text);
    }

    final BrowserController owner;
}
