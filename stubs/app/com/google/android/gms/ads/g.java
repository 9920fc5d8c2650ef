// Stand-in for the ad library's interstitial ad (com.google.android.gms.ads.g): it never loads, so
// b() (is loaded) is false and c() (show) does nothing; a load reports no fill later on the main
// looper (see NoFill).
package com.google.android.gms.ads;

import android.content.Context;

public final class g {
    private a_2 listener;
    private NoFill pending;

    public g(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Sets the listener; null clears it, and a pending report then goes nowhere. */
    public void a(a_2 listener) {
        this.listener = listener;
        if (pending != null && listener == null) {
            pending.cancel();
        }
    }

    /** Loads an ad: none ever comes. */
    public void a(e request) {
        if (pending != null) {
            pending.cancel();
        }
        pending = new NoFill(listener);
    }

    /** Whether an ad is loaded: never. */
    public boolean b() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void c() {
    }
}
