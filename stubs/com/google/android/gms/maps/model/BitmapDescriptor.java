// Stand-in for the Google Maps Android API (which can't be had here): a marker icon, made from a
// hue. It draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
