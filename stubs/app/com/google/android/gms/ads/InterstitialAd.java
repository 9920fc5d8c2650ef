// Stand-in for the ad library's interstitial ad (com.google.android.gms.ads.InterstitialAd): it never
// loads, so isLoaded() is false and show() does nothing; a load reports no fill later on the main
// looper (see NoFill).
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener listener;
    private NoFill pending;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Sets the listener; null clears it, and a pending report then goes nowhere. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
        if (pending != null && listener == null) {
            pending.cancel();
        }
    }

    /** Loads an ad: none ever comes. */
    public void loadAd(AdRequest request) {
        // The library throws when no ad unit id was set first; this load never checks it.
        if (pending != null) {
            pending.cancel();
        }
        pending = new NoFill(listener);
    }

    /** Whether an ad is loaded: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void show() {
    }
}
