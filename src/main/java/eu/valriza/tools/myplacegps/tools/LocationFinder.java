package eu.valriza.tools.myplacegps.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

/**
 * Reads the device's location from LocationManager. Without location permission every call
 * answers as if no fix were known.
 */
public class LocationFinder {
    private LocationManager manager;

    public LocationFinder(Context context) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Fixes are read on demand by getLocation, so nothing is kept here; the map passes no listener.
     */
    public void initialize(LocationListener listener, TMApplication application) {
    }

    /**
     * Whether the GPS or the network location provider is enabled.
     */
    public boolean isLocationAvailable() {
        try {
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The newest last known fix of the providers (only the enabled ones when enabledOnly), or null
     * when there is none.
     */
    public LatLng getLocation(boolean enabledOnly) {
        Location best = null;
        try {
            for (String provider : manager.getProviders(enabledOnly)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (Exception e) {
            // no permission: no fix
        }
        return (best == null) ? null : new LatLng(best.getLatitude(), best.getLongitude());
    }
}
