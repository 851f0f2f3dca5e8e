// Stand-in for the Google Play services availability check (which can't be had here): services
// always count as available (0). It draws nothing.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0, available. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** No error arises here, so none is. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** A dialog telling of the error, or null for 0 (no error). */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == 0) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .create();
    }
}
