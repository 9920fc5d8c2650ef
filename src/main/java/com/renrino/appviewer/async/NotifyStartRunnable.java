/*
 * Posted first by run, so onStart reaches the Handler's thread before any result or error.
 */
package com.renrino.appviewer.async;

@SuppressWarnings("ALL")
class NotifyStartRunnable implements Runnable {

    final AsyncHttpRequest request;

    NotifyStartRunnable(AsyncHttpRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.callback.onStart(request);
    }

}
