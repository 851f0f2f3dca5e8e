// Stand-in for the store's licence service client, which can't be had here: see LicenseChecker.
package com.google.android.vending.licensing;

/**
 * The reasons a licence answer carries.
 */
public interface Policy {
    int LICENSED = 1;
    int NOT_LICENSED = 2;
    int RETRY = 3;
}
