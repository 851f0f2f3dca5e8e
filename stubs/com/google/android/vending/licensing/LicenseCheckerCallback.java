// Stand-in for the store's licence service client, which can't be had here: see LicenseChecker.
package com.google.android.vending.licensing;

/**
 * Receives the licence service's answer on the main thread.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
