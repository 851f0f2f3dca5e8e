// Stand-in for the Google Mobile Ads SDK (an ad service not rebuilt here); no ad ever loads.
package com.google.android.gms.ads;

/** An ad size in dp. Only the smart banner size is offered. */
public final class AdSize {

    /** A banner as wide as the screen (-1), its height chosen by the screen's height (-2). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
