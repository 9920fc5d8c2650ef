// Stand-in for the ad library's request builder (com.google.android.gms.ads.d): a() builds a request.
package com.google.android.gms.ads;

public final class d {
    public e a() {
        return new e();
    }
}
