/*
 * Hosts the app's single-activity UI: a navigation drawer plus a frame whose content fragment is
 * swapped by numeric screen codes, one at a time under a fixed tag. Fragments and the application
 * report user actions as numbered messages on callbackHandler. MessageCallback turns each message
 * into a screen change or a confirmation dialog, and handleAction carries out confirmed deletions,
 * additions and permission requests. The current screen code is saved to Preferences on pause and
 * read back whenever the layout is rebuilt, so resume and configuration changes show the same
 * screen again. Lifecycle methods also drive the ad banner and interstitial, a rate reminder, an
 * installer check and a license check that may finish the activity.
 */
package eu.valriza.tools.myplacegps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;

import eu.valriza.tools.myplacegps.database.Category;
import eu.valriza.tools.myplacegps.database.MyPlace;
import eu.valriza.tools.myplacegps.settings.Preferences;
import eu.valriza.tools.myplacegps.tools.ActionDialogFragment;
import eu.valriza.tools.myplacegps.tools.AppUtils;
import eu.valriza.tools.myplacegps.tools.LicenseChecker;
import eu.valriza.tools.myplacegps.tools.LocaleHelper;
import eu.valriza.tools.myplacegps.tools.LocationPermission;
import eu.valriza.tools.myplacegps.tools.PlaceDbHelper;
import eu.valriza.tools.myplacegps.tools.TMApplication;
import eu.valriza.tools.myplacegps.tools.TimeUtils;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        LocationPermission.PermissionCallback {

    //BASICS application variables
    public TMApplication tmApp;
    /**
     * Created in onCreate on the main thread. showDialogDelayed posts to it, and onDestroy sets it
     * to null.
     */
    public Handler uiHandler;
    /**
     * Created before super.onCreate. It holds the saved screen code under
     * Preferences.iFragmentActual, which loadState reads and saveScreenState writes.
     */
    public Preferences settings = null;
    /**
     * Time of the last back press on the root screen that only showed the exit hint. A second
     * press within 1000 ms of it exits.
     */
    private long lastBackPressTime;

    //EXTRAS application variables
    private AdBannerManager adController = null;
    /**
     * Container looked up by setupAdLayout after each setContentView. The banner is loaded into it
     * in onResume and onConfigurationChanged.
     */
    public LinearLayout adLayout = null;

    //fragments
    String fragmentTag = "fragment_const";
    /**
     * Set true at the end of onCreate and of a passing onResume, it tells the next onResume that
     * the layout is already built, so onResume only clears it. onRestart clears it so the layout
     * is rebuilt after a stop, and the buy button sets it before finishing.
     */
    private boolean licenseOk = false;

    // license check
    private LicenseChecker licenseVerifier = null;
    /**
     * Built by createUnlicensedDialog when onCreateDialog asks for id 1 or 2.
     */
    private Dialog unlicensedDialog = null;
    /**
     * Holds the last runnable posted by showDialogDelayed.
     */
    private Runnable timedTask = null;

    //screens (only one visible at a time)
    private int currentScreen = 0;


    //screen manager
    private void showScreen(int newScreen, Object data, boolean loadOnly, boolean reload, int mapMode, Object coords) {
        // Screen codes: 10 category list, 11 category details, 12 place list, 13 place details, 20
        // info, 21 apps, 22 settings, 30 map. data carries the Category or MyPlace for a details
        // screen, coords a LatLng for place details and the map, and mapMode reaches only the map.
        // Every exception, including a failed cast of data or coords, is swallowed, and
        // currentScreen already holds the new code by then.
        try {
            // Stored before the switch, so a code with no case still becomes the current screen
            // and is saved on pause, while the old fragment stays in the frame.
            currentScreen = newScreen;

            //unknown screen -> categories list
            if (currentScreen == 0) { currentScreen = 10; }
            Fragment newFragment = null;

            switch (currentScreen) {
                case 10: newFragment = new CategoryListFragment(callbackHandler); break;
                case 11:
                    // Without a Category, id 0 is passed to the details fragment. The same holds
                    // for place id 0 in case 13.
                    long categoryId = 0;
                    if (data != null) { categoryId = ((Category) data).getId(); }
                    newFragment = new CategoryDetailsFragment(callbackHandler, reload, categoryId);
                    break;
                case 12:  newFragment = new MyPlacesListFragment(callbackHandler);    break;
                case 13:
                    long placeId = 0;
                    if (data != null) { placeId = ((MyPlace) data).getId(); }
                    LatLng pCoords = null;
                    if (coords != null) { pCoords = (LatLng) coords; }
                    newFragment = new PlaceDetailsFragment(callbackHandler, reload, placeId, pCoords);
                    break;
                case 20:       newFragment = new InfoFragment();        break;
                case 21:       newFragment = new AppsFragment(); break;
                case 22:        newFragment = new SettingsFragment(callbackHandler);     break;
                case 30:
                    LatLng nCoords = null;
                    if (coords != null) { nCoords = (LatLng) coords; }
                    newFragment = new PlacesMapFragment(mapMode, callbackHandler, nCoords); break;
            }

            // Replacing under the single fragmentTag keeps one content fragment in the frame,
            // which findCurrentFragment and removeCurrentFragment look up by that tag.
            if (newFragment != null) {
                getFragmentManager().beginTransaction().replace(R.id.frame_container, newFragment, fragmentTag).commit();
            }

            // Ad refresh and the interstitial schedule run after every screen change, even when no
            // fragment was created.
            refreshAds();
            // Runs on every screen change. loadOnly is passed through to showInterstitial.
            scheduleReminder(loadOnly);
        } catch (Exception ex) { }
    }

    //forward a dialog choice to the visible map
    private void applyMapOption(int option, int value) {
        // Acts only while the map screen (30) is current and the tagged fragment is a
        // PlacesMapFragment. Option 1 passes value as the map type, and other options do nothing.
        try {
            Fragment currentFragment = findCurrentFragment();
            if (currentScreen == 30) {
                PlacesMapFragment mapFM = null;
                if (currentFragment != null && currentFragment instanceof PlacesMapFragment) {
                    mapFM = (PlacesMapFragment) currentFragment;
                }
                //1 -> map type selected
                if (mapFM != null && option == 1) {
                    mapFM.setMapType(value);
                }
            }
        } catch (Exception ex) { }
    }

    //check sideload
    private boolean isSideloaded(Context context, String packageName) {
        // Returns true when packageName is not this app's own package, when no installer is
        // recorded (a null installer), or when the installer is any package other than the one
        // compared here.
        PackageManager pManager = context.getPackageManager();
        String installer = pManager.getInstallerPackageName(packageName);
        return ((!context.getPackageName().equals(packageName)) || (installer == null) || (!installer.equals("com.android.vending")));
    }

    //Sidebar
    private boolean syncNavigationSelection(int fromAction) {
        // Moves one level up and highlights the matching drawer item. Screens 11 and 12 go to the
        // category list. The map goes to place details when its mode is 1 and to the place list
        // otherwise. Any other non-root screen goes to the place list. On the category list
        // nothing moves and false is returned. Any other screen returns true, even a map screen
        // whose fragment is not found.
        boolean result = false;
        try {
            NavigationView navView = (NavigationView) findViewById(R.id.am_nav_view);
            // The categories item is the default highlight, kept when going up from 11 or 12 or
            // when already on the root list.
            MenuItem menuSelItem = navView.getMenu().findItem(R.id.nav_categories);

            Fragment currentFragment = findCurrentFragment();

            if (currentScreen != 10) {
                if ((currentScreen != 12) && (currentScreen != 11)) {
                    // Every destination from here on is a place screen, so the my-places item is
                    // highlighted.
                    menuSelItem = navView.getMenu().findItem(R.id.nav_my_places);
                    if (currentScreen == 30) {
                        //si vemos el mapa con seleccion->detalle, si vemos todos->lista
                        if (currentFragment != null && currentFragment instanceof PlacesMapFragment) {
                            PlacesMapFragment mapFM = (PlacesMapFragment) currentFragment;
                            if (mapFM.getMode() == 1) {
                                showScreen(13, null, false, false, 0, null);
                            }
                            else {
                                showScreen(12, null, false, false, 0, null);
                            }
                        }
                    }
                    else {
                        showScreen(12, null, false, false, 0, null);
                    }
                }
                else {
                    //cambiar a la lista raiz
                    showScreen(10, null, false, false, 0, null);
                }
                result = true;
            }

            // Finds the item's position so it can be checked. If no item matches, the first item
            // is checked.
            int navIndex = 0;
            for (int i=0; i<navView.getMenu().size(); i++) {
                if (menuSelItem == navView.getMenu().getItem(i)) {
                    navIndex = i;
                    break;
                }
            }

            navView.getMenu().getItem(navIndex).setChecked(true);
            refreshAds();
        } catch (Exception ex) { }
        return result;
    }

    //---------------------------------------------------------------------------------------------
    //LAYOUTS
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the whole UI: the banner is removed and destroyed before setContentView
        // replaces its container. Layout, saved screen, ad container and drawer are then set up
        // again, and the banner and interstitial are reloaded.
        super.onConfigurationChanged(newConfig);
        try {
            adController.removeBanner();
            adController.destroyBanner();

            // Saved before loadSettings, so loadState reads back the same screen, which is shown
            // again in the new layout at the end.
            saveScreenState();
            setupContentView();
            loadSettings();
            setupAdLayout();
            setupDrawer();

            adController.loadBanner(getApplicationContext(), adLayout);
            adController.initInterstitial(getApplicationContext());
            adController.resumeBanner();
            // currentScreen was just reread by loadSettings. Passing no data means a details
            // screen reopens with id 0 and no coordinates.
            showScreen(currentScreen, null, false, false, 0, null);
        } catch (Exception ex) { }
    }

    private void setupContentView() {
        try {
            // Both portrait and landscape inflate the same layout. Any other orientation value
            // leaves the content view as it was.
            LocaleHelper.resolveLanguage(getApplicationContext(), "1");

            if ((getResources().getConfiguration().orientation) == Configuration.ORIENTATION_PORTRAIT) {
                setContentView(R.layout.activity_main);
            }

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setContentView(R.layout.activity_main);

                }
            }
        } catch (Exception ex) { }
    }

    private void setupDrawer() {
        // Must run after setContentView, since every view here is looked up in the current layout.
        // syncState sets the toolbar icon to the drawer's present open or closed state.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.am_drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.am_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void loadState() {
        // Whatever code is stored is taken as is. showScreen maps 0 to the category list.
        currentScreen = settings.getInt(Preferences.iFragmentActual);
    }

    private void saveScreenState() {
        // Called from onPause and before each layout rebuild, so loadState can restore the same
        // screen.
        settings.putInt(Preferences.iFragmentActual, currentScreen);
    }

    private Fragment findCurrentFragment() {
        Fragment result = null;
        try {
            FragmentManager fManager = getFragmentManager();
            // Returns null when no fragment carries the tag or when the lookup throws.
            result = fManager.findFragmentByTag(fragmentTag);
        } catch (Exception ex) {  }
        return result;
    }

    private void removeCurrentFragment() {
        try {
            FragmentManager fManager = getFragmentManager();
            Fragment currentFragment = fManager.findFragmentByTag(fragmentTag);
            if (currentFragment != null) {
                // Removed on pause, so the showScreen call in the next onResume adds a fresh
                // fragment.
                fManager.beginTransaction().remove(currentFragment).commit();
            }
        } catch (Exception ex) { }
    }

    private void refreshAds() {
        try {
            boolean forceRefresh = false;
            if (adController != null) {
                // A refresh is wanted when no banner is loaded or the loaded one is over 45 s old,
                // and it happens only if 30 s have also passed since the last refresh. Example:
                // loaded 50 s ago and last refreshed 20 s ago gives no refresh. Ten seconds later
                // it refreshes and resets the timestamp.
                if (!adController.getAdLoaded() || (TimeUtils.nowMillis() - adController.getLoadedTime() > 45000)) {
                    forceRefresh = true;
                }
                if ((TimeUtils.nowMillis() - adController.getTimestamp() > 30000) && (forceRefresh)) {
                    adController.refreshBanner();
                    adController.setTimestamp(TimeUtils.nowMillis());
                }
            }
        } catch (Exception ex1) { }
    }

    //LAUNCH CONFIRMED ACTIONS
    public void handleAction(int action, long objectId, double mark_lat, double mark_lng) {
        // Action codes match those of showConfirmDialog: 3 deletes a category, 4 deletes its
        // places and then the category, 5 deletes a place, 6 opens place details at the given
        // coordinates, and 7 and 8 request the location permission. The PlaceDbHelper calls report
        // success with an empty string.
        try {
            switch (action) {
                case 3:
                case 4:
                    //objectId is category id
                    Category category = tmApp.getDatabase().getCategory(objectId);
                    String error = "";
                    // A category that is no longer found leaves error empty, so no error is shown
                    // and the list is still reloaded.
                    if (category != null) {
                        //4 -> also the places of the category
                        if (action == 4) {
                            // Places go first. If that returns an error, the category is kept and
                            // the alert is shown.
                            error = PlaceDbHelper.deleteByCategory(tmApp, category.getId());
                        }
                        if (error.equals("")) {
                            error = PlaceDbHelper.deleteCategory(tmApp, category);
                        }
                    }

                    //not empty -> error
                    if (!error.equals("")) {
                        AppUtils.showAlert(MainActivity.this,
                                getResources().getString(R.string.d_error),
                                getResources().getString(R.string.d_error_internal));
                    }
                    //refresh & edit mode
                    showScreen(10, null, false, true, 0, null);
                    break;
                case 5:
                    //objectId is place id
                    MyPlace place = tmApp.getDatabase().getMyPlace(objectId);
                    String placeError = "";
                    // A place that is no longer found leaves placeError empty, so the list is
                    // reloaded without an alert.
                    if (place != null) {
                        placeError = PlaceDbHelper.deletePlace(tmApp, place);
                    }

                    //not empty -> error
                    if (!placeError.equals("")) {
                        AppUtils.showAlert(MainActivity.this,
                                getResources().getString(R.string.d_error),
                                getResources().getString(R.string.d_error_internal));
                    }
                    //refresh & edit mode
                    showScreen(12, null, false, true, 0, null);
                    break;
                case 6: showScreen(13, null, false, true, 0, new LatLng(mark_lat, mark_lng)); break;
                case 7:
                case 8:
                    LocationPermission lPermission = new LocationPermission(MainActivity.this, getApplicationContext());
                    // This activity receives the permission callbacks, including onShowRationale.
                    lPermission.setCallback(MainActivity.this);
                    lPermission.requestPermissions();

                    break;
            }
        } catch (Exception ex1) {  }
    }

    //SHOW CONFIRMATION DIALOG
    void showConfirmDialog(int action, Object data) {
        // Builds the texts for each action code and shows an ActionDialogFragment with the object
        // id and coordinates, which stay 0 where the action has none. For codes 3, 4, 5 and 6, a
        // null data leaves the title empty, so no dialog appears. Any unknown code also shows
        // nothing.
        try {
            long objId = 0;
            double latitude = 0;
            double longitude = 0;

            String title = "";
            String message = "";
            String button1 = "";
            String button2 = "";
            switch (action) {
                case 3:
                case 4:
                    Category cat = null;
                    if (data != null) { cat = (Category) data; }
                    if (cat != null) {
                        objId = cat.getId();

                        title = getResources().getString(R.string.d_delete);
                        title += " " + getResources().getString(R.string.s_category) + " '" + cat.getName() + "'";
                        // Action 4 appends the "and all saved places" strings, because confirming
                        // it also deletes the category's places.
                        if (action == 4) {
                            title += " "+getResources().getString(R.string.s_and)+" "+getResources().getString(R.string.s_all_save_places);
                        }

                        button1 = getResources().getString(R.string.button_ok);
                        button2 = getResources().getString(R.string.button_dont);
                    }
                    break;
                case 5:
                    MyPlace place = null;
                    if (data != null) { place = (MyPlace) data; }
                    if (place != null) {
                        objId = place.getId();

                        title = getResources().getString(R.string.d_delete);
                        title += " " + getResources().getString(R.string.s_my_place) + " '" + place.getName() + "'";

                        button1 = getResources().getString(R.string.button_ok);
                        button2 = getResources().getString(R.string.button_dont);
                    }
                    break;
                case 6:
                    LatLng coords = null;
                    if (data != null) { coords = (LatLng) data; }
                    if (coords != null) {
                        title = getResources().getString(R.string.d_add);
                        title += " " + getResources().getString(R.string.d_new);
                        title += " " + getResources().getString(R.string.s_my_place);

                        // Coordinates are shown as LatLng's double fields print, at full
                        // precision.
                        message = getResources().getString(R.string.s_gps_location) + ": '" + coords.latitude + " , " + coords.longitude + "'";

                        latitude = coords.latitude;
                        longitude = coords.longitude;

                        button1 = getResources().getString(R.string.button_ok);
                        button2 = getResources().getString(R.string.button_dont);
                   }
                    break;
                case 7:
                    title = getResources().getString(R.string.s_permissions_needed);
                    message = getResources().getString(R.string.s_need_permissions_gps);

                    button1 = getResources().getString(R.string.button_ok);
                    button2 = getResources().getString(R.string.button_dont);
                    break;
                case 8:
                    title = getResources().getString(R.string.s_permissions_needed);
                    message = getResources().getString(R.string.s_need_permissions_gps);
                    message += ". " + getResources().getString(R.string.s_no_permissions);

                    button1 = getResources().getString(R.string.button_ok);
                    button2 = getResources().getString(R.string.button_dont);
                    break;
            }
            if (!title.equals("")) {
                String infoButton = "";
                ActionDialogFragment alert = ActionDialogFragment.newInstance(action, title, message, button1, button2, infoButton, objId, latitude , longitude);
                alert.show(getFragmentManager(),"dialog");
            }
        } catch (Exception ex) { }
    }

    //MAP TYPE DIALOG
    private void showMapTypeDialog(int mapType) {
        new Dialog(MainActivity.this);
        // mapType is the preselected row. Rows are ordered so each index equals the map type
        // number in its second column, and that index is what applyMapOption receives.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getResources().getString(R.string.s_map) + " " + getResources().getString(R.string.d_settings));

        //{label, map type}
        String[][] mapTypes = {
                {getResources().getString(R.string.d_map_type_none), "0"},
                {getResources().getString(R.string.d_map_type_normal), "1"},
                {getResources().getString(R.string.d_map_type_satellite), "2"},
                {getResources().getString(R.string.d_map_type_terrain), "3"},
                {getResources().getString(R.string.d_map_type_hybrid), "4"}};
        CharSequence[] labels = new CharSequence[mapTypes.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = mapTypes[i][0];
        }

        builder.setSingleChoiceItems(labels, mapType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyMapOption(1, which);
                // Cancelled right after applying, so one tap both sets the type and closes the
                // chooser.
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    //OPTION MENUS
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // An unknown item leaves 0, which showScreen turns into the category list. Every drawer
        // choice reloads its screen and then closes the drawer.
        int selectedScreen = 0;
        switch (item.getItemId()) {
            case R.id.nav_categories: selectedScreen = 10; break;
            case R.id.nav_my_places: selectedScreen = 12; break;
            case R.id.nav_map: selectedScreen = 30; break;
            case R.id.nav_info: selectedScreen = 20; break;
            case R.id.nav_our_apps: selectedScreen = 21; break;
            case R.id.nav_settings: selectedScreen = 22; break;
        }

        //CAMBIAR SCREEN SEGUN NAVITEM
        showScreen(selectedScreen, null, false, true, 0, null);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.am_drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings and apps open without reload. Rate opens the store page of the package name
        // without the beta variant. Other items go to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_settings: showScreen(22, null, false, false, 0, null); break;
            case R.id.action_rate: AppUtils.openMarketApp(MainActivity.this, AppUtils.getPackageNameVariant(MainActivity.this, false)); break;
            case R.id.action_our_apps: showScreen(21, null, true, false, 0, null); break;
            default: result = super.onOptionsItemSelected(item); break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then goes up one screen, and only on the root list
        // counts toward exiting.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.am_drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {
            // Returns true when it went back a level. On the root list it returns false, and the
            // back press is then used for exiting.
            boolean wentBack = syncNavigationSelection(1);
            if (!wentBack) {
                long currentTime = TimeUtils.nowMillis();
                // Exits only when two root back presses are under 1000 ms apart. For example,
                // presses at 0 ms and 800 ms release the activity from the application and exit,
                // while presses at 0 ms and 1200 ms just show the hint twice.
                if (currentTime - lastBackPressTime < 1000) {
                    ((TMApplication) getApplication()).releaseActivity(this);
                    super.onBackPressed();
                } else {
                    String message = getResources().getString(R.string.a_press_again_to_exit);
                    AppUtils.showMessage(getApplicationContext(), 0, message);
                    lastBackPressTime = currentTime;
                }
            }
        }
    }

    //CALLBACK MESSAGES -> MAIN
    class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Dispatches numbered messages: 1x for categories, 2x for places, 3x for the map, 100
            // to 102 for app-wide events, and 500 for the license result. msg.obj carries the
            // Category, MyPlace or LatLng that each code passes on.
            int action = msg.what;
            int response = msg.arg1;

            if (action == 100) {
                refreshResources(1);
            }

            // Both open their screen with loadOnly true, which reaches showInterstitial through
            // scheduleReminder.
            if (action == 102) { showScreen(10, null, true, false, 0, null); }
            if (action == 101) { showScreen(20, null, true, false, 0, null); }

            //categories
            if (action == 10) { showScreen(11, msg.obj, false, true, 0, null); }
            if (action == 11) { showScreen(10, null, false, true, 0, null); }
            // Chooses the delete dialog by whether the category still has places: none gives
            // action 3, and any gives action 4, which also deletes them.
            if (action == 12) {
                Category cat = null;
                if (msg.obj != null) { cat = (Category) msg.obj; }
                if (cat != null) {
                    //ver si tiene sitios asociados o no...
                    long catId = cat.getId();

                    //0->del categ
                    if (PlaceDbHelper.findPlacesByCategory(tmApp, catId).size() == 0) { showConfirmDialog(3, msg.obj); }
                    else { showConfirmDialog(4, msg.obj); }
                }
            }
            // With no data, the details fragment gets id 0. Action 23 does the same for a place.
            if (action == 13) { showScreen(11, null, false, true, 0, null); }

            //my places
            if (action == 21) {
                showScreen(12, null, false, true, 0, null);
            }
            if (action == 22) { showConfirmDialog(5, msg.obj); }
            if (action == 23) { showScreen(13, null, false, true, 0, null); }
            // Opens the map in mode 1 with msg.obj as the coordinates. syncNavigationSelection
            // later sends mode 1 back to place details.
            if (action == 24) { showScreen(30, null, false, false, 1, msg.obj); }
            if (action == 25) {
                //show the place on the map
                LatLng coords = null;
                // An object that is not a MyPlace is caught, and the map opens with no
                // coordinates.
                if (msg.obj != null) {
                    try {
                        MyPlace place = (MyPlace) msg.obj;
                        if (place != null) { coords = new LatLng(place.getLatitude(), place.getLongitude()); }
                    } catch (Exception ex) { }
                }
                showScreen(30, null, false, true, 0, coords);
            }
            if (action == 26) { showScreen(13, msg.obj, false, true, 0, null); }

            //map
            if (action == 30) { showScreen(13, null, false, false, 0, msg.obj); }
            if (action == 31) {
                showConfirmDialog(6, msg.obj);
            }
            if (action == 32) {
                MyPlace place = null;
                if (msg.obj != null) {
                    try {
                        place = (MyPlace) msg.obj;
                    } catch (Exception ex) { }
                }
                showScreen(13, place, false, true, 0, null);
            }
            // Opens the map type chooser only while the map fragment is showing, preselecting its
            // current type.
            if (action == 33) {
                Fragment currentFragment = findCurrentFragment();
                if (currentScreen == 30) {
                    PlacesMapFragment mapFM = null;
                    if (currentFragment != null && currentFragment instanceof PlacesMapFragment) {
                        mapFM = (PlacesMapFragment) currentFragment;
                    }
                    if (mapFM != null) {
                        showMapTypeDialog(mapFM.getMapType());
                    }
                }
            }

            if (action == 34) {
                showConfirmDialog(8, null);
            }

            //license result
            if (action == 500) {
                if (response == 0) {
                    showDialogDelayed(2);
                }
                if (response == 1) {
                    showDialogDelayed(1);
                }
                if (response == 2) {
                    setAdsEnabled(true);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    }

    /**
     * Created with the activity and handed to fragments, the database setup and the license
     * checker as their way back into MessageCallback.
     */
    Handler callbackHandler = new Handler(new MessageCallback());

    //update resources
    public void refreshResources(int forceClose) {
        try {
            // Reapplies the configuration with the current display metrics after the language
            // step, then rebuilds the UI through onConfigurationChanged.
            Resources res = getApplicationContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            LocaleHelper.resolveLanguage(getApplicationContext(), "2");

            Configuration conf = res.getConfiguration();
            res.updateConfiguration(conf, dm);
            // Called directly to rebuild the layout, drawer and banner in the new language; it
            // shows the current screen again.
            onConfigurationChanged(conf);
        } catch (Exception ex) { }
    }

    //android permissions management
    @Override
    public void onShowRationale() {
        // The rationale is shown as action 7's confirmation dialog. Confirming it asks for the
        // permission again in handleAction.
        MainActivity.this.showConfirmDialog(7, null);
    }

    //LICENSE CHECKER
    protected void setAdsEnabled(boolean showAdBanner) {
    }

    /**
     * Posting defers the dialog until the current message is handled. showDialog uses the
     * activity's managed dialogs, so onCreateDialog builds each id once and later calls reuse that
     * dialog.
     */
    public void showDialogDelayed(final int dialogId) {
        timedTask = new Runnable() {
            @Override
            public void run() {
                showDialog(dialogId);
            }
        };
        uiHandler.post(timedTask);
    }

    public void onAdEvent(int eventResult) {
    }
    public void onAdCommand(int commandCode) {
        // Ad commands 3 and 4 go back one screen, like the back key.
        if ((commandCode == 3) || (commandCode == 4)) {
            try {
                syncNavigationSelection(0);
            } catch (Exception ex) { }
        }
    }
    /**
     * Shows an interstitial at most once per interval, and the interval shrinks as the install
     * ages. It is 48 h after 7 days, 24 h after 14 days and 12 h after 28 days; in the first 7
     * days it is 0, which shows nothing. Example: installed 20 days ago and last shown 30 h ago
     * gives an interval of 24 h, so showInterstitial runs, and the time is stored only if it
     * returns true.
     */
    public void scheduleReminder(boolean loadOnly) {
        try {
            Preferences settings = new Preferences(getApplicationContext());
            long lastTime = settings.getLong(Preferences.admobLastShow);
            long nowTime = TimeUtils.nowMillis();

            long repeatInter = 0;
            long initial = settings.getLong(Preferences.rateFirstInstall);
            if (nowTime - initial > 28L * 86400000L) { //1 mes
                repeatInter = 1L * 43200000L;
            }
            else if (nowTime - initial > 14L * 86400000L) { //2 sem
                repeatInter = 2L * 43200000L;
            }
            else if (nowTime - initial > 7L * 86400000L) { //1 sem
                repeatInter = 4L * 43200000L;
            }

            // The first call only records now as the last show, so the first interstitial waits a
            // full interval.
            if (lastTime == 0) {
                settings.putLong(Preferences.admobLastShow, nowTime);
            }
            else {
                if (nowTime - lastTime > repeatInter) {
                    if (repeatInter > 0) {
                        if (adController.showInterstitial(loadOnly)) {
                            settings.putLong(Preferences.admobLastShow, nowTime);
                        }
                    }
                }
            }
        } catch (Exception ex) { }
    }

    protected void setupAdLayout() {
        try {
            // Must follow setContentView, since the container belongs to the newly inflated
            // layout.
            adLayout = (LinearLayout) findViewById(R.id.am_ll_admob);
        } catch (Exception ex) { }
    }

    protected void loadSettings() {
        // Only the saved screen code is read back.
        loadState();
    }

    //GENERAL APP
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                savedInstanceState.containsKey("list_main_districtes");
            } catch (Exception ex) { }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences and their defaults are ready before super.onCreate and before loadSettings
        // reads the saved screen.
        settings = new Preferences(MainActivity.this);
        settings.resetDefaults(false);
        super.onCreate(savedInstanceState);

        try {
            //Application
            tmApp = (TMApplication) getApplication();
            // The database setup receives callbackHandler so the application can post messages to
            // this activity.
            tmApp.initDatabase(MainActivity.this, callbackHandler);

            //Layouts
            setupContentView();
            // Must exist before a license result calls showDialogDelayed.
            uiHandler = new Handler();
            restoreState(savedInstanceState);
            loadSettings();
            setupAdLayout();
            setupDrawer();

            //Addons
            adController = new AdBannerManager();

            // Checks the location permission at start. A needed rationale comes back through
            // onShowRationale.
            LocationPermission lPermission = new LocationPermission(MainActivity.this, getApplicationContext());
            lPermission.setCallback(MainActivity.this);
            lPermission.ensurePermission();

            // Tells the first onResume that onCreate already built the layout.
            licenseOk = true;
        } catch (Exception ex) { }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            ((TMApplication) getApplication()).attachActivity(MainActivity.this, callbackHandler);

            restoreState(savedInstanceState);
        } catch (Exception ex) { }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The application drops this activity before state is saved. onRestart and
        // onRestoreInstanceState attach it again with callbackHandler.
        try { ((TMApplication) getApplication()).detachActivity(MainActivity.this); } catch (Exception ex1) { }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            ((TMApplication) getApplication()).attachActivity(MainActivity.this, callbackHandler);
            // Forces the next onResume to rebuild the layout after the activity was stopped.
            licenseOk = false;
        } catch (Exception ex) { }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Order matters here: the layout and ad container must exist before the banner loads,
            // and the installer and license checks run before the saved screen is shown.
            boolean rateDialogShown = false;
            if (!licenseOk) {
                setupContentView();
                loadSettings();
                setupAdLayout();
                setupDrawer();
            } else { licenseOk = false; }

            adController.loadBanner(getApplicationContext(), adLayout);
            adController.initInterstitial(getApplicationContext());
            adController.resumeBanner();

            //General options
            scheduleReminder(true);
            rateDialogShown = AppUtils.checkRateReminder(MainActivity.this);
            if (!rateDialogShown) {
                AppUtils.showMainIfDue(MainActivity.this);
            }
            AppUtils.showCookiesNotice(MainActivity.this);

            //anti-piratas/control descargas apps store
            //check if exists installer, cant run apps without installer
            String actualName = AppUtils.getPackageNameVariant(getApplicationContext(), false); //false = no beta
            // A failing installer check finishes the activity before any license check or screen
            // is shown.
            if (isSideloaded(getApplicationContext(), actualName)) {
                MainActivity.this.finish();
            }
            else {
                //control de licencias
                setAdsEnabled(false);                                      //inicializar
                String myLicense = "YOUR_LICENSE_PUBLIC_KEY";
                licenseVerifier = new LicenseChecker(getApplicationContext(), MainActivity.this, settings, callbackHandler, false, false);

                // A false result finishes the activity. Otherwise an ad availability note may
                // appear and the saved screen is shown again.
                if (!licenseVerifier.checkLicense(myLicense)) {
                    MainActivity.this.finish();
                } else {
                    String load = AppUtils.flagIfFalse(adController.isAvailable());
                    // An empty result means there is nothing to report, so no message is shown.
                    if (!load.equals("")) {
                        AppUtils.showMessage(getApplicationContext(), 0, load);
                    }
                    showScreen(currentScreen, null, false, false, 0, null);
                    // Marks the layout as built for an onResume that follows without a stop.
                    licenseOk = true;
                }
            }
        } catch (Exception ex1) {  }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try{
            // Saved before removal, so the next loadSettings restores this screen. showScreen in
            // onResume then adds a fresh fragment.
            saveScreenState();
            removeCurrentFragment();
            adController.destroyBanner();
        } catch(Exception ex) {  }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the banner first, then drops the references this activity holds.
            adController.destroyBanner();
            adController = null;
            uiHandler = null;
            licenseVerifier = null;
            settings = null;
        } catch (Exception ex) { }
    }

    //LICENSE DIALOGS
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        try {
            // Ids 1 and 2 come from showDialogDelayed. Any other id returns null.
            switch(id) {
                case 1: dialog = createUnlicensedDialog(1); break;
                case 2: dialog = createUnlicensedDialog(2); break;
            }
        }
        catch (Exception ex) { }
        return dialog;
    }

    /**
     * State 1 offers a retry, and any other state offers a purchase. The dialog cannot be
     * cancelled, so the user must press a button, and both buy and close finish the activity.
     */
    private Dialog createUnlicensedDialog(final int state) {
        unlicensedDialog = new Dialog(MainActivity.this);
        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getResources().getString(R.string.l_unlicensed_dialog_title));

        //select based on case....
        String mainText;
        String buttonText;
        if (state == 1) {
            mainText = getResources().getString(R.string.l_unlicensed_dialog_retry_body);
            buttonText = getResources().getString(R.string.l_retry_button);
        }
        else {
            mainText = getResources().getString(R.string.l_unlicensed_dialog_body);
            buttonText = getResources().getString(R.string.l_buy_button);
        }
        builder.setMessage(mainText);

        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (state == 1) {
                    // Uses the checker built in the last onResume. The button also dismisses this
                    // dialog, so a new result has to post it again.
                    licenseVerifier.checkConnectivity(-1);
                } else {
                    // licenseOk true makes a later onResume skip the layout rebuild. The store
                    // page for the package name without the beta variant opens, and this activity
                    // finishes.
                    licenseOk = true;
                    //ir a market
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + AppUtils.getPackageNameVariant(getApplicationContext(), false)));
                    startActivity(marketIntent);
                    MainActivity.this.finish();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.d_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });
        unlicensedDialog = builder.create();
        // The back key cannot dismiss it.
        unlicensedDialog.setCancelable(false);
        return unlicensedDialog;
    }
}
