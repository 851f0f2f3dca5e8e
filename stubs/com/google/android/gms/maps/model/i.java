// Stand-in for the Google Maps Android API (which can't be had here): marker options. It keeps
// the position and title a marker is made with; icon and draggable change nothing, as nothing is drawn.
package com.google.android.gms.maps.model;

public final class i {
    LatLng position;
    String title;

    public i a(LatLng position) {
        this.position = position;
        return this;
    }

    public i a(String title) {
        this.title = title;
        return this;
    }

    public i a(BitmapDescriptor icon) {
        return this;
    }

    public i a(boolean draggable) {
        return this;
    }
}
