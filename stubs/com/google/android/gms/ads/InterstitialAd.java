// Stand-in for the Google Mobile Ads SDK (an ad service not rebuilt here); no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads. Every load fails with no fill, reported on the main Looper to
 * the listener set at that time (callers may set it after loadAd). Nothing is shown.
 */
public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Posts a no-fill failure; the listener is read when the post runs. */
    public void loadAd(AdRequest adRequest) {
        AdListener.postNoFill(() -> adListener);
    }

    /** Always false. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing, since no ad is ever loaded. */
    public void show() {
    }
}
