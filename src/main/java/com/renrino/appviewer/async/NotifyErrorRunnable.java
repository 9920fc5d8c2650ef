/*
 * Carries an exception from a failed request or body read to the callback's onError on the
 * Handler's thread.
 */
package com.renrino.appviewer.async;

@SuppressWarnings("ALL")
class NotifyErrorRunnable implements Runnable {

    final AsyncHttpRequest request;
    final Exception exception;

    NotifyErrorRunnable(AsyncHttpRequest request, Exception exception) {
        this.request = request;
        this.exception = exception;
    }

    @Override
    public void run() {
        request.callback.onError(request, exception);
    }

}
