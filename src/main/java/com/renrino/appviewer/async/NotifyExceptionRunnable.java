/*
 * Reports an exception that escaped run's inner handling, delivering it through the same onError
 * callback as NotifyErrorRunnable on the Handler's thread.
 */
package com.renrino.appviewer.async;

@SuppressWarnings("ALL")
class NotifyExceptionRunnable implements Runnable {

    final AsyncHttpRequest request;
    final Exception exception;

    NotifyExceptionRunnable(AsyncHttpRequest request, Exception exception) {
        this.request = request;
        this.exception = exception;
    }

    @Override
    public void run() {
        request.callback.onError(request, exception);
    }
}
