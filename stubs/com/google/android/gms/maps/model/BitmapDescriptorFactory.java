// Stand-in for the Google Maps Android API (which can't be had here): the marker icon factory
// (defaultMarker(hue) gives a default marker of that colour). It records and delivers; it draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_GREEN = 120.0F;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
