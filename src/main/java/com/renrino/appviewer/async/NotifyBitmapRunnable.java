/*
 * Posted to the request's Handler so onBitmapLoaded runs on that Handler's thread with the decoded
 * bitmap, which may be null.
 */
package com.renrino.appviewer.async;

import android.graphics.Bitmap;

@SuppressWarnings("ALL")
class NotifyBitmapRunnable implements Runnable {

    final AsyncHttpRequest request;
    final Bitmap bitmap;

    NotifyBitmapRunnable(AsyncHttpRequest request, Bitmap bitmap) {
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        request.callback.onBitmapLoaded(request, bitmap);
    }

}
