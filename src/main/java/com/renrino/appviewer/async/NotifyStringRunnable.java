/*
 * Delivers the response body text read by readBody to the callback's onTextLoaded on the Handler's
 * thread.
 */
package com.renrino.appviewer.async;

@SuppressWarnings("ALL")
class NotifyStringRunnable implements Runnable {

    final AsyncHttpRequest request;
    final String text;

    NotifyStringRunnable(AsyncHttpRequest request, String text) {
        this.request = request;
        this.text = text;
    }
    @Override
    public void run() {
        request.callback.onTextLoaded(request, text);
    }
}
