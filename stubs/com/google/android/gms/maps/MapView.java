// Stand-in for the Google Maps Android API (which can't be had here): the map view, an empty
// FrameLayout holding one map (c). It records and delivers; it draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final c map = new c();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** onCreate. */
    public void a(Bundle savedInstanceState) {
    }

    /** Hands the map to the callback later on the main looper, as a real map is ready asynchronously. */
    public void a(final e callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(map);
            }
        });
    }

    /** onResume. */
    public void a() {
    }

    /** onPause. */
    public void b() {
    }

    /** onDestroy. */
    public void c() {
    }

    /** onLowMemory. */
    public void d() {
    }

    public c getMap() {
        return map;
    }
}
