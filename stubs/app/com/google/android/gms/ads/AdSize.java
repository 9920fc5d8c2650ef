// Stand-in for the ad library's banner sizes (com.google.android.gms.ads.AdSize): BANNER 320x50,
// FULL_BANNER 468x60, LEADERBOARD 728x90.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);

    /**
     * Unlike the library's AdSize, no getWidth() or getHeight().
     */
    final int width, height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
