// Stand-in for the Google Maps Android API (which can't be had here): marker options
// (a(LatLng) position, a(String) title, a(BitmapDescriptor) icon, a(boolean) draggable).
// It records and delivers values; it draws nothing.
package com.google.android.gms.maps.model;

public final class i {
    LatLng position;
    String title;
    BitmapDescriptor icon;
    boolean draggable;

    public i a(LatLng position) {
        this.position = position;
        return this;
    }

    public i a(String title) {
        this.title = title;
        return this;
    }

    public i a(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public i a(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
