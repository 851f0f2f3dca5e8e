// Stand-in for the Google Maps Android API (which can't be had here): the marker icon factory
// (a(hue) gives a default marker of that colour). It records and delivers; it draws nothing.
package com.google.android.gms.maps.model;

public final class b {
    private b() {
    }

    public static BitmapDescriptor a(float hue) {
        return new BitmapDescriptor(hue);
    }
}
