// Stand-in for the ad library's ad request (com.google.android.gms.ads.e, built by d).
package com.google.android.gms.ads;

public final class e {
}
