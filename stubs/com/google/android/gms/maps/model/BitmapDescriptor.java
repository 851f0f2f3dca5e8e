// Stand-in for the Google Maps Android API (which can't be had here): a marker icon, kept as the
// hue it was made from. It records and delivers values; it draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && Float.compare(hue, ((BitmapDescriptor) o).hue) == 0;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(hue);
    }

    @Override
    public String toString() {
        return "BitmapDescriptor(hue=" + hue + ")";
    }
}
