/*
 * Shows saved places as draggable green markers on a Google map and keeps the camera center, zoom,
 * map type and mode in Preferences. User actions go to the host through a Handler: 30 for a tap in
 * select mode, 31 for a long press, 33 for the add button and 34 when no location permission is
 * granted. onCreateView calls setupViews, which loads preferences and requests the map
 * asynchronously. onMapReady then installs listeners, centers the camera and adds markers, but
 * only if a location permission is held. Dragging a marker writes its new coordinates back to the
 * place's record, and lifecycle calls are forwarded to mapView.
 */
package eu.valriza.tools.myplacegps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.valriza.tools.myplacegps.database.MyPlace;
import eu.valriza.tools.myplacegps.settings.Preferences;
import eu.valriza.tools.myplacegps.tools.AppUtils;
import eu.valriza.tools.myplacegps.tools.LocationFinder;
import eu.valriza.tools.myplacegps.tools.PlaceDbHelper;
import eu.valriza.tools.myplacegps.tools.TMApplication;

import java.util.ArrayList;
import java.util.List;

public class PlacesMapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Links a place id to its map marker so drags and updates can find the record behind a marker.
     */
    public class PlaceMarker {
        public long placeId;
        public Marker marker;
        public boolean pending;

        public PlaceMarker(long placeId, Marker marker) {
            this.placeId = placeId;
            this.marker = marker;
            pending = false;
        }
    }

    private TMApplication application;
    private MapView mapView;
    private int mode = 0; // 0 -default, 1 - select place
    private int mapType = GoogleMap.MAP_TYPE_TERRAIN;
    private float zoom = 14;
    private LatLng center = null;
    /**
     * When true, loadPreferences replaces center with the saved coordinates.
     */
    private boolean useSavedCenter = true;
    /**
     * When true, setupViews reads the mode from preferences and then resets it to 0.
     */
    private boolean autoCenter = true;
    /**
     * When true, a device location fix replaces center in onMapReady; otherwise it only fills a
     * missing center.
     */
    private boolean keepCenter = true;
    private GoogleMap map;
    private Handler handler;
    private FloatingActionButton addButton = null;

    /**
     * At most one entry per place id, because addOrUpdateMarker updates an existing entry instead
     * of adding one.
     */
    ArrayList<PlaceMarker> markers = new ArrayList<PlaceMarker>();

    public PlacesMapFragment() {
    }

    /**
     * A given location keeps the saved center from replacing it and keeps a GPS fix from
     * overriding it. Mode 1 turns off autoCenter, so setupViews does not reset the mode to 0.
     */
    @SuppressLint("ValidFragment")
    public PlacesMapFragment(int mode, Handler handler, LatLng location) {
        this.mode = mode;
        this.handler = handler;
        if (location != null) {
            useSavedCenter = false;
            keepCenter = false;
            center = location;
        }
        if (mode == 1) {
            autoCenter = false;
        }
    }

    /**
     * Entries are matched by equals on the marker id, not by reference. Returns null when no
     * entry matches.
     */
    private PlaceMarker findMarker(Marker marker) {
        PlaceMarker res = null;
        for (int i = 0; i < markers.size(); i++) {
            res = markers.get(i);
            if (res.marker.getId().equals(marker.getId()))
                return res;
        }
        return null;
    }

    private void sendMessage(int messageId, Object obj) {
        try {
            Message m = handler.obtainMessage();
            m.what = messageId;
            m.arg1 = 0;
            m.arg2 = 0;
            // obj holds the point or is null; any exception, such as a null handler, drops the
            // message.
            m.obj = obj;
            handler.sendMessage(m);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the entry by place id with a linear scan. An existing marker gets the new position
     * and title but keeps its original hue. A new marker is draggable, shows its info window at
     * once and is recorded in markers. Needs map to be set; before that, the exception is
     * swallowed and nothing is added.
     */
    private void addOrUpdateMarker(MyPlace place, float color) {
        if (place == null)
            return;
        try {
            int idx = -1;
            for (int i = 0; i < markers.size(); i++) {
                if (markers.get(i).placeId == place.getId())
                {
                    idx = i;
                    break;
                }
            }

            String name = place.getName();
            LatLng loc = new LatLng(place.getLatitude(), place.getLongitude());
            Marker marker;
            if (idx != -1) {
                PlaceMarker pm = markers.get(idx);
                pm.marker.setPosition(loc);
                pm.marker.setTitle(name);
                // icon does not change here
            } else {
                MarkerOptions opts = new MarkerOptions();
                opts.position(loc);
                opts.title(name);
                opts.icon(BitmapDescriptorFactory.defaultMarker(color));
                opts.draggable(true);

                marker = map.addMarker(opts);
                marker.showInfoWindow();
                marker.setDraggable(true);
                PlaceMarker pm = new PlaceMarker(place.getId(), marker);
                markers.add(pm);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Any non-zero code makes this return false, which leaves mapView null. A dialog is shown only
     * when the error is one the user can resolve.
     */
    private boolean checkPlayServices() {
        boolean ok = true;
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();

        int errorCode = availability.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        if (errorCode != 0) {
            if (availability.isUserResolvableError(errorCode)) {
                availability.getErrorDialog(getActivity(), errorCode, 9000).show();
            }
            ok = false;
        }
        return ok;
    }

    private void resetState() {
    }

    /**
     * Every place uses the green hue. Running this again updates the existing markers instead of adding
     * duplicates.
     */
    private void loadPlaces() {
        try {
            List<MyPlace> list = application.getDatabase().listMyPlaces(new String[]{"00", "00"});
            MyPlace place;
            for (int i = 0; i < list.size(); i++) {
                place = list.get(i);
                addOrUpdateMarker(place, BitmapDescriptorFactory.HUE_GREEN);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Coordinates are stored as strings and parsed here. mapType and zoom are always taken from
     * preferences, while center and mode are replaced only when their flags allow it.
     */
    protected void loadPreferences() {
        Preferences prefs = new Preferences(getActivity().getApplicationContext());
        double lat = AppUtils.toDouble(prefs.getString(Preferences.mapLatitude, ""));
        double lng = AppUtils.toDouble(prefs.getString(Preferences.mapLongitude, ""));
        mapType = prefs.getInt(Preferences.mapMapType);
        if (useSavedCenter) {
            center = new LatLng(lat, lng);
        }
        if (autoCenter) {
            mode = prefs.getInt(Preferences.mapTypeMode);
        }
        zoom = prefs.getFloat(Preferences.mapZoom);
    }

    /**
     * Does nothing until onMapReady has set map, so the type is neither applied nor stored before
     * then.
     */
    public void setMapType(int mapType) {
        try {
            if (map != null) {
                map.setMapType(mapType);
                this.mapType = mapType;
                Preferences prefs = new Preferences(getActivity().getApplicationContext());
                prefs.putInt(Preferences.mapMapType, this.mapType);
            }
        } catch (Exception e) {
        }
    }

    protected void setupViews(View v, Bundle bundle) {
        try {
            application = (TMApplication) getActivity().getApplication();
            loadPreferences();
            // Forces the default mode and saves it right away. savePreferences reads center, which
            // loadPreferences has just set unless a location was passed in, in which case the
            // constructor set it.
            if (autoCenter == true) {
                mode = 0;
                savePreferences();
                autoCenter = true;
            }

            resetState();

            MapsInitializer.initialize(getActivity().getApplicationContext());
            // Without Play services the MapView is never created and mapView stays null, so the
            // lifecycle overrides skip it.
            if (checkPlayServices()) {
                try {
                    mapView = (MapView) v.findViewById(R.id.amfm_mv_map);
                    mapView.onCreate(bundle);
                    mapView.getMapAsync(this);
                } catch (Exception e) {
                }
            }

            addButton = (FloatingActionButton) v.findViewById(R.id.amfm_fab_button);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage(33, null);
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    public void onMapReady(GoogleMap gm) {
        try {
            map = gm;
            // The map starts as hybrid; the stored mapType is applied only in the permission
            // branch, so without a permission the map stays hybrid with no listeners or markers.
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // no location permission: let the host handle it
                sendMessage(34, null);
            } else {

                map.setMyLocationEnabled(true);
                map.setTrafficEnabled(false);
                map.setIndoorEnabled(true);
                map.setBuildingsEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(true);
                map.setMapType(mapType);
                map.getUiSettings().setZoomControlsEnabled(true);

                map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDragStart(Marker marker) {

                        Log.d("System out", "onMarkerDragStart..." + marker.getPosition().latitude + "..." + marker.getPosition().longitude);
                    }

                    @Override
                    public void onMarkerDrag(Marker marker) {
                    }

                    // Moves the camera to the drop point, then writes the new coordinates to the
                    // place behind the marker through PlaceDbHelper.insertPlace. Markers not found
                    // in markers are ignored.
                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        try {
                            map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                            PlaceMarker pm = findMarker(marker);
                            if (pm != null) {
                                MyPlace place = PlaceDbHelper.findPlaceById(application, pm.placeId);
                                if (place != null) {
                                    place.setLatitude(marker.getPosition().latitude);
                                    place.setLongitude(marker.getPosition().longitude);
                                    PlaceDbHelper.insertPlace(application, place);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });

                map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int i) {
                    }
                });

                map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                    }
                });

                map.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                    @Override
                    public void onCameraMoveCanceled() {

                    }
                });

                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Tracks the last camera zoom and target so savePreferences stores the
                        // view the user left. The != check compares LatLng references, so center
                        // is reassigned whenever a new target object appears.
                        if (map.getCameraPosition().zoom != zoom) {
                            zoom = map.getCameraPosition().zoom;
                        }
                        if (map.getCameraPosition().target != center) {
                            center = map.getCameraPosition().target;
                        }
                    }
                });

                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        // Every tap becomes the center to save, but only select mode (1) reports
                        // it to the host.
                        zoom = map.getCameraPosition().zoom;
                        center = point;
                        if (mode == 1) {
                            sendMessage(30, center);
                        }
                    }
                });

                map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng point) {
                        sendMessage(31, point);
                    }
                });

                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        if (marker.isInfoWindowShown()) {
                            marker.hideInfoWindow();
                        } else {
                            marker.showInfoWindow();
                        }
                        // Returning true consumes the click, so the map's default marker handling
                        // does not run; the info window is toggled here instead.
                        return true;
                    }
                });

                LocationFinder finder = new LocationFinder(getActivity().getApplicationContext());
                finder.initialize(null, application);
                if (!finder.isLocationAvailable()) {
                    AppUtils.showMessage(getActivity().getApplicationContext(), 0, getResources().getString(R.string.d_gps_disabled));
                }
                LatLng loc = finder.getLocation(true);
                if (loc == null) {
                    AppUtils.showMessage(getActivity().getApplicationContext(), 0, getResources().getString(R.string.d_unable_load_gps_location));
                } else {
                    // With keepCenter the device location wins. Otherwise a passed-in or saved
                    // center is kept and the fix is used only when center is null. For example, a
                    // fragment built with a location shows that point even when GPS has a fix.
                    if (keepCenter) {
                        center = loc;
                    } else {
                        if (center == null) {
                            center = loc;
                        }
                    }
                }
                if (center != null) {
                    // Uses the zoom from preferences; with no center the camera is left where it
                    // is.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
                }
                loadPlaces();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads center.latitude and center.longitude, so center must be set before this is called.
     */
    protected void savePreferences() {
        Preferences prefs = new Preferences(getActivity().getApplicationContext());
        prefs.putInt(Preferences.mapTypeMode, mode);
        prefs.putInt(Preferences.mapMapType, mapType);
        prefs.putString(Preferences.mapLatitude, AppUtils.doubleToString(center.latitude));
        prefs.putString(Preferences.mapLongitude, AppUtils.doubleToString(center.longitude));
        prefs.putFloat(Preferences.mapZoom, zoom);
    }

    public int getMode() {
        return mode;
    }

    public int getMapType() {
        return mapType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map, container, false);
        setupViews(v, savedInstanceState);
        return v;
    }

    @Override
    public final void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public final void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        // Runs on every pause, so the last camera view and mode are what the next load reads.
        savePreferences();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }
}
