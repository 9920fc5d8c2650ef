// Part of the ad library stand-in (com.google.android.gms.ads): no ad is ever loaded. A load reports
// "no fill" (error code 3) to the listener set at that time, posted on the main looper after a
// request's time, never from inside the load call; destroying or clearing the listener drops it.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill implements Runnable {
    /**
     * A fixed wait, whereas the library reports no fill whenever its network request ends.
     */
    static final long REQUEST_MILLIS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AdListener listener;

    NoFill(AdListener listener) {
        this.listener = listener;
        handler.postDelayed(this, REQUEST_MILLIS);
    }

    void cancel() {
        listener = null;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }
}
