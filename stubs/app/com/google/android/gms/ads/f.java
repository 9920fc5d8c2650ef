// Stand-in for the ad library's banner sizes (com.google.android.gms.ads.f): g 320x50, h 468x60,
// j 728x90.
package com.google.android.gms.ads;

public final class f {
    public static final f g = new f(320, 50);
    public static final f h = new f(468, 60);
    public static final f j = new f(728, 90);

    final int width, height;

    private f(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
