// Stand-in for the Google Mobile Ads SDK (an ad service not rebuilt here); no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that never loads. Every load fails with no fill, reported on the main Looper to
 * the listener set at that time (callers may set it after loadAd). Nothing is shown.
 */
public final class InterstitialAd {

    /** No-fill error code, as the real SDK reports when it has no ad to serve. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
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
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdListener l = adListener;
                if (l != null) {
                    l.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Is loaded. Always false. */
    public boolean a() {
        return false;
    }

    /** Show. Does nothing, since no ad is ever loaded. */
    public void b() {
    }
}
