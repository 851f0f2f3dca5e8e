// Stand-in for the Google Maps Android API (which can't be had here): a marker on the map.
// It records and delivers values; it draws nothing. As on a real map, at most one info window of a
// map is shown at a time: showing this one hides the others.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final String id;
    private final GoogleMap map;
    private LatLng position;
    private String title;
    private boolean infoWindowShown;

    /** Made by the map when a marker is added (GoogleMap.addMarker). */
    public Marker(String id, MarkerOptions options, GoogleMap map) {
        this.id = id;
        this.map = map;
        this.position = options.position;
        this.title = options.title;
    }

    /** Unique within its map. */
    public String getId() {
        return id;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Hides any other info window shown on the same map. */
    public void showInfoWindow() {
        for (Marker other : map.getMarkers()) {
            other.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Any marker can be in GoogleMap.dragMarker. */
    public void setDraggable(boolean draggable) {
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "Marker(" + id + ", " + position + ", " + title + ")";
    }
}
