// Stand-in for the Google Mobile Ads SDK (an ad service not rebuilt here); no ad ever loads.
package com.google.android.gms.ads;

/** An ad size in dp. Only the banner size is offered. */
public final class AdSize {

    /** The standard banner, 320x50 dp. */
    public static final AdSize g = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
