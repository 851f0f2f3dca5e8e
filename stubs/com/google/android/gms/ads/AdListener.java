// Stand-in for the Google Mobile Ads SDK (an ad service not rebuilt here); no ad ever loads.
package com.google.android.gms.ads;

/** Ad event callbacks. All bodies are empty so subclasses override only what they need. */
public abstract class AdListener {

    /** Called when an ad has loaded. Never called by this stand-in. */
    public void a() {
    }

    /** Called when a load fails; the stand-in always reports a no-fill code here. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }

    /** Called when an ad is closed. Never called by this stand-in. */
    public void c() {
    }

    public void d() {
    }
}
