// Stand-in for the Google Maps Android API (which can't be had here): the map's listener
// interfaces. Java source cannot declare a type c nested in a class c, so they are declared here
// and the map (class c) implements this interface: c.a .. c.h then name these inherited types.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public interface MapListeners {
    /** Camera idle. */
    interface a {
        void a();
    }

    /** Camera move cancelled. */
    interface b {
        void a();
    }

    /** Camera moving. */
    interface c {
        void a();
    }

    /** Camera move started; reason 1 is a user gesture. */
    interface d {
        void a(int reason);
    }

    /** Map click. */
    interface e {
        void a(LatLng point);
    }

    /** Map long click. */
    interface f {
        void a(LatLng point);
    }

    /** Marker click; true means the click was handled. */
    interface g {
        boolean a(com.google.android.gms.maps.model.h marker);
    }

    /** Marker drag: a start, b drag, c end. */
    interface h {
        void a(com.google.android.gms.maps.model.h marker);

        void b(com.google.android.gms.maps.model.h marker);

        void c(com.google.android.gms.maps.model.h marker);
    }
}
