package com.renrino.appviewer.async;

/**
 * Reports, on the handler's thread, a failure from executing or decoding a request.
 */
@SuppressWarnings("ALL")
class NotifyErrorRunnable implements Runnable {

    final AsyncHttpRequest owner;
    final AsyncHttpRequest request;
    final Exception exception;

    NotifyErrorRunnable(AsyncHttpRequest owner, AsyncHttpRequest request, Exception exception) {
        this.owner = owner;
        this.request = request;
        this.exception = exception;
    }

    @Override
    public void run() {
        owner.callback.onError(request, exception);
    }

}
