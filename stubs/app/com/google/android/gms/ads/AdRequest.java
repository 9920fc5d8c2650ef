// Stand-in for the ad library's ad request (com.google.android.gms.ads.AdRequest, built by its
// Builder).
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code a load reports when no ad is there to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * A bare request; the library's Builder also takes targeting options.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
