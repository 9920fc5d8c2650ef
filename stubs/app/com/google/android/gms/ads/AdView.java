// Stand-in for the ad library's banner view (com.google.android.gms.ads.AdView): an empty view that
// never loads an ad; a load reports no fill later on the main looper (see NoFill).
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener;
    private NoFill pending;

    public AdView(Context context) {
        super(context);
    }

    /** Sets the listener; null clears it, and a pending report then goes nowhere. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
        if (pending != null && listener == null) {
            pending.cancel();
        }
    }

    /** Sets the banner size. */
    public void setAdSize(AdSize size) {
    }

    /** Sets the ad unit id. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Loads an ad: none ever comes. */
    public void loadAd(AdRequest request) {
        // The library throws unless size and ad unit id were set first; this load checks neither.
        destroy();
        pending = new NoFill(listener);
    }

    /** Destroys the view: a pending report is dropped. */
    public void destroy() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
    }
}
