// Stand-in for the Google Maps Android API (which can't be had here): the map. It records what it
// is given (type, camera, markers, listeners) and delivers a person's gestures to the
// listeners through click, longClick, clickMarker, dragMarker and moveCameraByUser. It draws
// nothing. The listener types c.a .. c.h are inherited from MapListeners; inside this class the
// simple names a .. h denote them, so the marker class is written out in full.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class c implements MapListeners {
    /** The reason c.d is given for a camera move made by a user gesture. */
    public static final int REASON_GESTURE = 1;

    private int mapType = 1;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0f);
    private final List<com.google.android.gms.maps.model.h> markers = new ArrayList<>();
    private int nextMarkerId = 0;
    private final UiSettings uiSettings = new UiSettings();

    private a cameraIdleListener;
    private b cameraMoveCanceledListener;
    private c cameraMoveListener;
    private d cameraMoveStartedListener;
    private e mapClickListener;
    private f mapLongClickListener;
    private g markerClickListener;
    private h markerDragListener;

    // ---- type ----

    public void a(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    // ---- camera ----

    /** The current camera position. */
    public CameraPosition a() {
        return camera;
    }

    /** Moves the camera at once. */
    public void a(CameraUpdate update) {
        apply(update);
    }

    /** Animates the camera; here it is set at once, as a(CameraUpdate) does. */
    public void b(CameraUpdate update) {
        apply(update);
    }

    private void apply(CameraUpdate update) {
        float zoom = Float.isNaN(update.zoom) ? camera.b : update.zoom;
        camera = new CameraPosition(update.target, zoom);
    }

    // ---- markers ----

    public com.google.android.gms.maps.model.h a(com.google.android.gms.maps.model.i options) {
        com.google.android.gms.maps.model.h marker =
                new com.google.android.gms.maps.model.h("m" + nextMarkerId++, options, this);
        markers.add(marker);
        return marker;
    }

    /** The markers added so far, in order (a read-only live view). */
    public List<com.google.android.gms.maps.model.h> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    // ---- UI flags: nothing is drawn, so they change nothing here ----

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void c(boolean enabled) {
    }

    public void d(boolean enabled) {
    }

    public UiSettings b() {
        return uiSettings;
    }

    // ---- listeners ----

    public void a(a listener) {
        cameraIdleListener = listener;
    }

    public void a(b listener) {
        cameraMoveCanceledListener = listener;
    }

    public void a(c listener) {
        cameraMoveListener = listener;
    }

    public void a(d listener) {
        cameraMoveStartedListener = listener;
    }

    public void a(e listener) {
        mapClickListener = listener;
    }

    public void a(f listener) {
        mapLongClickListener = listener;
    }

    public void a(g listener) {
        markerClickListener = listener;
    }

    public void a(h listener) {
        markerDragListener = listener;
    }

    // ---- a person's gestures ----

    /** A tap on the map: the shown info window closes, then c.e runs. */
    public void click(LatLng point) {
        for (com.google.android.gms.maps.model.h marker : markers) {
            marker.d();
        }
        if (mapClickListener != null) {
            mapClickListener.a(point);
        }
    }

    /** A long press on the map: c.f runs. */
    public void longClick(LatLng point) {
        if (mapLongClickListener != null) {
            mapLongClickListener.a(point);
        }
    }

    /** A tap on a marker: c.g runs and its answer is returned (false without a listener). */
    public boolean clickMarker(com.google.android.gms.maps.model.h marker) {
        if (markerClickListener != null) {
            return markerClickListener.a(marker);
        }
        return false;
    }

    /** A drag of a marker to a point: drag start, the position is set, drag, drag end. */
    public void dragMarker(com.google.android.gms.maps.model.h marker, LatLng to) {
        if (markerDragListener != null) {
            markerDragListener.a(marker);
        }
        marker.a(to);
        if (markerDragListener != null) {
            markerDragListener.b(marker);
            markerDragListener.c(marker);
        }
    }

    /** A pan or zoom by hand: move started (gesture), the camera is set, moving, then idle. */
    public void moveCameraByUser(LatLng target, float zoom) {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.a(REASON_GESTURE);
        }
        camera = new CameraPosition(target, zoom);
        if (cameraMoveListener != null) {
            cameraMoveListener.a();
        }
        if (cameraIdleListener != null) {
            cameraIdleListener.a();
        }
    }
}
