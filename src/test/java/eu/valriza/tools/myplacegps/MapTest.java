/*
 * Drives the map screen with places from PlaceStore and a device fix set through Robolectric's
 * LocationManager shadow. The GoogleMap behind the MapView exposes calls such as getMarkers,
 * longClick, click, dragMarker and moveCameraByUser, which let tests act as a user would and read
 * back markers, camera and map type. The map reads places, permission, providers and the fix when
 * its screen opens, so tests set these before navigating, and they leave and re-enter the screen
 * to see saved state restored. The tests cover adding a place by long press, dragging markers,
 * picking coordinates for the place form and the path taken without permission.
 */
package eu.valriza.tools.myplacegps;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import eu.valriza.tools.myplacegps.database.MyPlace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the map screen on the Maps stand-in, with location from Robolectric's LocationManager. */
public class MapTest extends AppTestBase {

    private GoogleMap map() {
        // The map inside the screen's MapView, on which the tests act and assert.
        return ((MapView) view(R.id.amfm_mv_map)).getMap();
    }

    private MyPlace place(String name, double lat, double lng) {
        // Each place goes into the first category of the default listing.
        long cat = db().listCategories(new String[]{"00", "00"}).get(0).getId();
        // The place is read back by its new id, so the returned object carries that id.
        return db().getMyPlace(db().saveMyPlace(new MyPlace(0, cat, name, 0, lat, lng, "", 0)));
    }

    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Stamped with the current time, so it is newer than any other last known fix, and
        // LocationFinder.getLocation picks the newest fix.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private String text(int id) {
        return ((EditText) view(id)).getText().toString();
    }

    private AlertDialog dialog() {
        // Throws if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void drawerMapShowsPlacesAndGoesToDeviceFix() {
        startApp(true);
        place("Home", 50.06, 19.94);
        place("Work", 52.23, 21.01);
        // The fix is set before the map opens, as the map reads it only then.
        fix(41.38, 2.17);
        navigate(R.id.nav_map);
        List<Marker> markers = map().getMarkers();
        // Markers follow the order of the stored places, and their titles are the place names.
        assertEquals(2, markers.size());
        assertEquals("Home", markers.get(0).getTitle());
        assertEquals(new LatLng(50.06, 19.94), markers.get(0).getPosition());
        assertEquals("Work", markers.get(1).getTitle());
        // With no camera saved yet, the camera goes to the device fix at zoom 14.
        assertEquals(new CameraPosition(new LatLng(41.38, 2.17), 14f), map().getCameraPosition());
    }

    @Test
    public void withoutFixTheMapSaysSoAndGpsDisabledOnlyWithoutProviders() {
        startApp(true);
        navigate(R.id.nav_map);
        // With permission but no fix the map reports that it cannot load a location. The
        // GPS-disabled message appears only when both providers are off, since isLocationAvailable
        // accepts either one.
        String unable = activity.getString(R.string.d_unable_load_gps_location);
        String disabled = activity.getString(R.string.d_gps_disabled);
        assertEquals(unable, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast(disabled));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Leaving and reopening the map makes it check the providers again.
        navigate(R.id.nav_categories);
        navigate(R.id.nav_map);
        assertTrue(ShadowToast.showedToast(disabled));
    }

    @Test
    public void longPressAddsPlaceThroughTheForm() {
        startApp(true);
        navigate(R.id.nav_map);
        map().longClick(new LatLng(48.85, 2.35));
        idle();
        assertEquals(activity.getString(R.string.d_add) + " " + activity.getString(R.string.d_new) + " "
                + activity.getString(R.string.s_my_place), shadowOf(dialog()).getTitle().toString());
        // The message shows the pressed point, here "48.85 , 2.35".
        assertEquals(activity.getString(R.string.s_gps_location) + ": '48.85 , 2.35'", shadowOf(dialog()).getMessage().toString());
        // Confirming opens the place form with the point's coordinates already filled in as text.
        clickDialog(OK);
        assertTrue(screen() instanceof PlaceDetailsFragment);
        assertEquals("48.85", text(R.id.amfmp_et_latitude));
        assertEquals("2.35", text(R.id.amfmp_et_longitude));
        ((EditText) view(R.id.amfmp_et_name)).setText("Paris");
        ((Spinner) view(R.id.amfmp_sp_category)).setSelection(1);
        idle();
        view(R.id.amfmp_btn_save).performClick();
        idle();
        MyPlace saved = db().getMyPlaceByName("Paris");
        // A delta of 0 requires the exact typed double to be stored.
        assertEquals(48.85, saved.getLatitude(), 0);
        assertEquals(2.35, saved.getLongitude(), 0);
    }

    @Test
    public void draggingAMarkerMovesItsPlace() {
        startApp(true);
        MyPlace home = place("Home", 50.06, 19.94);
        navigate(R.id.nav_map);
        // A drag writes the marker's new position to its place at once, with no dialog.
        map().dragMarker(map().getMarkers().get(0), new LatLng(50.1, 20.0));
        MyPlace moved = db().getMyPlace(home.getId());
        assertEquals(50.1, moved.getLatitude(), 0);
        assertEquals(20.0, moved.getLongitude(), 0);
    }

    @Test
    public void formPicksCoordinatesFromTheMap() {
        startApp(true);
        fix(41.38, 2.17);
        navigate(R.id.nav_my_places);
        view(R.id.amfmp_fab_button).performClick();
        idle();
        ((EditText) view(R.id.amfmp_et_name)).setText("Lake");
        ((Spinner) view(R.id.amfmp_sp_category)).setSelection(2);
        ((EditText) view(R.id.amfmp_et_latitude)).setText("45.5");
        ((EditText) view(R.id.amfmp_et_longitude)).setText("9.25");
        idle();
        // The form opens the map in mode 1, centred on the coordinates typed in the form rather
        // than on the device fix.
        view(R.id.amfmp_add_from_map).performClick();
        idle();
        assertEquals(1, ((PlacesMapFragment) screen()).getMode());
        assertEquals(new LatLng(45.5, 9.25), map().getCameraPosition().target);
        // A tap in this mode returns to the form with the tapped coordinates, and the name and
        // category chosen before are kept.
        map().click(new LatLng(45.6, 9.3));
        idle();
        assertTrue(screen() instanceof PlaceDetailsFragment);
        assertEquals("Lake", text(R.id.amfmp_et_name));
        assertEquals(2, ((Spinner) view(R.id.amfmp_sp_category)).getSelectedItemPosition());
        assertEquals("45.6", text(R.id.amfmp_et_latitude));
        assertEquals("9.3", text(R.id.amfmp_et_longitude));
    }

    @Test
    public void chosenMapTypeIsSetAndKept() {
        startApp(true);
        navigate(R.id.nav_map);
        view(R.id.amfm_fab_button).performClick();
        idle();
        ListView types = dialog().getListView();
        // The type dialog first checks item 3. Choosing item 1 sets map type 1, which survives
        // leaving the map and is checked the next time the dialog opens.
        assertEquals(3, types.getCheckedItemPosition());
        types.performItemClick(null, 1, 1);
        idle();
        assertEquals(1, map().getMapType());
        navigate(R.id.nav_categories);
        navigate(R.id.nav_map);
        assertEquals(1, map().getMapType());
        view(R.id.amfm_fab_button).performClick();
        idle();
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void movedCameraIsRememberedForTheNextTime() {
        startApp(true);
        navigate(R.id.nav_map);
        // A camera move by the user is saved and used on the next opening; no fix is set here.
        map().moveCameraByUser(new LatLng(47.5, 19.05), 9f);
        navigate(R.id.nav_categories);
        navigate(R.id.nav_map);
        assertEquals(new CameraPosition(new LatLng(47.5, 19.05), 9f), map().getCameraPosition());
    }

    @Test
    public void withoutPermissionTheMapAsksAndShowsNothing() {
        startApp(false);
        // Without permission the activity asks for coarse and then fine location as soon as it
        // starts.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        place("Home", 50.06, 19.94);
        navigate(R.id.nav_map);
        // The map shows a dialog ending with the no-permission text, draws no markers even though
        // a place exists, and leaves the camera at 0, 0 with zoom 0.
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith(activity.getString(R.string.s_no_permissions)));
        assertTrue(map().getMarkers().isEmpty());
        assertEquals(new CameraPosition(new LatLng(0, 0), 0f), map().getCameraPosition());

        // Confirming that dialog sends a new permission request; assertNotSame compares the
        // request objects by identity.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        clickDialog(OK);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void aTapInNormalModeStaysOnTheMap() {
        startApp(true);
        navigate(R.id.nav_map);
        map().click(new LatLng(45.6, 9.3));
        idle();
        // Outside pick mode a tap does not leave the map.
        assertTrue(screen() instanceof PlacesMapFragment);
    }

    @Test
    public void draggingAMarkerNoPlaceOwnsMovesNoPlace() {
        startApp(true);
        place("Home", 50.06, 19.94);
        place("Work", 52.23, 21.01);
        navigate(R.id.nav_map);
        // This marker is added by the test and belongs to no place; dragging it changes no stored
        // place and adds none.
        Marker other = map().addMarker(new MarkerOptions().position(new LatLng(10, 10)).draggable(true));
        map().dragMarker(other, new LatLng(11, 11));
        assertEquals(52.23, db().getMyPlaceByName("Work").getLatitude(), 0);
        assertEquals(50.06, db().getMyPlaceByName("Home").getLatitude(), 0);
        assertEquals(2, db().listMyPlaces(new String[]{"00", "00"}).size());
    }

    @Test
    public void editedPlaceCentresTheMapOverSavedCentreAndFix() {
        startApp(true);
        place("Home", 50.06, 19.94);
        navigate(R.id.nav_map);
        // A saved camera at zoom 9 and then a fix are set before the place is edited.
        map().moveCameraByUser(new LatLng(47.5, 19.05), 9f);
        fix(41.38, 2.17);
        navigate(R.id.nav_my_places);
        ListView list = list();
        // Child 1 is the first place row, as in the categories list; item 0 of its context menu
        // opens the edit form.
        list.showContextMenuForChild(list.getChildAt(1));
        idle();
        dialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("Home", text(R.id.amfmp_et_name));
        view(R.id.amfmp_add_from_map).performClick();
        idle();
        // Picking from the map while editing centres on the edited place's own coordinates and
        // keeps the saved zoom of 9; neither the saved centre nor the fix is used.
        assertEquals(new CameraPosition(new LatLng(50.06, 19.94), 9f), map().getCameraPosition());
    }
}
