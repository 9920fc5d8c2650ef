package com.renrino.appviewer.async;

/**
 * Posted to the handler so that onStart runs on the handler's thread.
 */
@SuppressWarnings("ALL")
class NotifyStartRunnable implements Runnable {

    final AsyncHttpRequest owner;
    final AsyncHttpRequest request;

    NotifyStartRunnable(AsyncHttpRequest owner, AsyncHttpRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void run() {
        owner.callback.onStart(request);
    }

}
