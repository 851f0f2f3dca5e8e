// Stand-in for the Google Maps Android API (which can't be had here): the map's UI settings.
// It records the flag it is given; it draws nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean flagA;

    UiSettings() {
    }

    public void a(boolean enabled) {
        flagA = enabled;
    }
}
