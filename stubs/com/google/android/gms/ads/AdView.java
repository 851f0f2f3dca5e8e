// Stand-in for the Google Mobile Ads SDK (an ad service not rebuilt here); no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view that stays empty. Every load fails with no fill, reported to the listener on the
 * main Looper. Nothing is drawn and no network is touched.
 */
public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Posts a no-fill failure to whichever listener is set when the post runs. */
    public void loadAd(AdRequest adRequest) {
        AdListener.postNoFill(() -> adListener);
    }

    /** Nothing to do. */
    public void resume() {
    }

    /** Nothing to do. */
    public void pause() {
    }

    /** Drops the listener, so a failure still pending is not reported. */
    public void destroy() {
        adListener = null;
    }
}
