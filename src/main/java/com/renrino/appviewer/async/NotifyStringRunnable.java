package com.renrino.appviewer.async;

/**
 * Delivers the response body text to onTextLoaded on the handler's thread.
 */
@SuppressWarnings("ALL")
class NotifyStringRunnable implements Runnable {

    final AsyncHttpRequest owner;
    final AsyncHttpRequest request;
    final String text;

    NotifyStringRunnable(AsyncHttpRequest owner, AsyncHttpRequest request, String text) {
        this.owner = owner;
        this.request = request;
        this.text = text;
    }
    @Override
    public void run() {
        owner.callback.onTextLoaded(request, text);
    }
}
