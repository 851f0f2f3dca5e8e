// Stand-in for the Google Maps Android API (which can't be had here): a camera position
// (a = target, b = zoom). It records and delivers values; it draws nothing.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng a;
    public final float b;

    public CameraPosition(LatLng target, float zoom) {
        this.a = target;
        this.b = zoom;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CameraPosition)) return false;
        CameraPosition other = (CameraPosition) o;
        return (a == null ? other.a == null : a.equals(other.a)) && Float.compare(b, other.b) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * (a == null ? 0 : a.hashCode()) + Float.floatToIntBits(b);
    }

    @Override
    public String toString() {
        return "CameraPosition(target=" + a + ", zoom=" + b + ")";
    }
}
