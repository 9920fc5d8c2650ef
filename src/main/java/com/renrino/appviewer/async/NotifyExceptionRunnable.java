package com.renrino.appviewer.async;

/**
 * Reports an exception that escaped request setup, using the same onError as NotifyErrorRunnable.
 */
@SuppressWarnings("ALL")
class NotifyExceptionRunnable implements Runnable {

    final AsyncHttpRequest owner;
    final AsyncHttpRequest request;
    final Exception exception;

    NotifyExceptionRunnable(AsyncHttpRequest owner, AsyncHttpRequest request, Exception exception) {
        this.owner = owner;
        this.request = request;
        this.exception = exception;
    }

    @Override
    public void run() {
        owner.callback.onError(request, exception);
    }
}
