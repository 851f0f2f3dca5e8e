// Stand-in for the Google Mobile Ads SDK (an ad service not rebuilt here); no ad ever loads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/** Ad event callbacks. All bodies are empty so subclasses override only what they need. */
public abstract class AdListener {

    /** Called when an ad has loaded. Never called by this stand-in. */
    public void onAdLoaded() {
    }

    /** Called when a load fails; the stand-in always reports a no-fill code here. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    /** Called when an ad is closed. Never called by this stand-in. */
    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    /** No-fill error code, as the real SDK reports when it has no ad to serve. */
    static final int ERROR_CODE_NO_FILL = 3;

    /** Posts a no-fill failure to the main Looper, for the listener that is set when it runs. */
    static void postNoFill(final Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener l = listener.get();
                if (l != null) {
                    l.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
