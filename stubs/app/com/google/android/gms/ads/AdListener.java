// Stand-in for the ad library's listener base (com.google.android.gms.ads): callbacks do nothing
// unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener extends a_2 {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
