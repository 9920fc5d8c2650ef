package com.renrino.appviewer.async;

import android.graphics.Bitmap;

/**
 * Delivers the decoded bitmap on the handler's thread. It is null if the data would not decode.
 */
@SuppressWarnings("ALL")
class NotifyBitmapRunnable implements Runnable {

    final AsyncHttpRequest owner;
    final AsyncHttpRequest request;
    final Bitmap bitmap;

    NotifyBitmapRunnable(AsyncHttpRequest owner, AsyncHttpRequest request, Bitmap bitmap) {
        this.owner = owner;
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        owner.callback.onBitmapLoaded(request, bitmap);
    }

}
