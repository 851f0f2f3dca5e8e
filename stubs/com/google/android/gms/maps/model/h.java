// Stand-in for the Google Maps Android API (which can't be had here): a marker on the map.
// It records and delivers values; it draws nothing. As on a real map, at most one info window of a
// map is shown at a time: showing this one hides the others.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.c;

public final class h {
    private final String id;
    private final c map;
    private LatLng position;
    private String title;
    private boolean infoWindowShown;

    /** Made by the map when a marker is added (c.a(i)). */
    public h(String id, i options, c map) {
        this.id = id;
        this.map = map;
        this.position = options.position;
        this.title = options.title;
    }

    /** The marker's id, unique within its map. */
    public String a() {
        return id;
    }

    /** Sets the position. */
    public void a(LatLng position) {
        this.position = position;
    }

    /** The position. */
    public LatLng b() {
        return position;
    }

    /** Sets the title. */
    public void a(String title) {
        this.title = title;
    }

    /** Shows the info window, hiding any other shown on the same map. */
    public void c() {
        for (h other : map.getMarkers()) {
            other.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    /** Hides the info window. */
    public void d() {
        infoWindowShown = false;
    }

    /** Whether the info window is shown. */
    public boolean e() {
        return infoWindowShown;
    }

    /** Sets whether the marker can be dragged; any marker can be in dragMarker. */
    public void a(boolean draggable) {
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "Marker(" + id + ", " + position + ", " + title + ")";
    }
}
