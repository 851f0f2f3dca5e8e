// Stand-in for the Google Maps Android API (which can't be had here): the map's UI settings.
// Nothing is drawn, so the flag it is given changes nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
