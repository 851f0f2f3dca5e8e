// Stand-in for the Google Mobile Ads SDK (an ad service not rebuilt here); no ad ever loads.
package com.google.android.gms.ads;

/** An ad request. Carries nothing, since no request is ever sent. */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
