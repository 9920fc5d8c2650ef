/*
 * Receives AsyncHttpRequest's progress; AsyncHttpRequest posts each call through its Handler, so
 * calls run on that Handler's thread.
 */
package com.renrino.appviewer.async;

import android.graphics.Bitmap;

@SuppressWarnings("ALL")
public interface AsyncHttpCallback {
    void onStart(AsyncHttpRequest request);
    void onTextLoaded(AsyncHttpRequest request, String data);
    void onError(AsyncHttpRequest request, Exception cause);
    void onBitmapLoaded(AsyncHttpRequest request, Bitmap bmp);
}
