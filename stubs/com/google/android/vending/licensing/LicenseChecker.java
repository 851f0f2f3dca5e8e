// Stand-in for the store's licence service client. No licence server can be reached from here,
// so this stand-in always refuses: every check answers dontAllow(NOT_LICENSED).
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    public LicenseChecker(Context context, String publicKey) {
    }

    /**
     * Answers later on the main thread, as the service would.
     */
    public void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }
}
