// Stand-in for the Google Maps Android API (which can't be had here): the maps initializer.
// There is nothing to load here, so it only answers success (0). It draws nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
