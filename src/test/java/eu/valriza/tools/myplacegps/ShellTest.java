/*
 * Checks the app shell around its screens: default categories on a fresh install, drawer and
 * options-menu navigation, back handling, keeping the screen across lifecycle changes, the
 * start-up dialogs, interstitial requests and stored defaults. Tests drive the activity through
 * the inherited controller and inspect recorded dialogs, toasts and started intents. viewer
 * registers a handler for one URI so a link to it can start. started drains the recorded intents
 * into their URIs, and online switches the shadowed connectivity between a connected network and
 * none.
 */
package eu.valriza.tools.myplacegps;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.content.res.Configuration;
import android.net.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuView;
import android.view.*;
import android.widget.*;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

import eu.valriza.tools.myplacegps.settings.Preferences;
import eu.valriza.tools.myplacegps.tools.AppUtils;

import static android.content.DialogInterface.*;
import static eu.valriza.tools.myplacegps.settings.Preferences.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShellTest extends AppTestBase {
    /**
     * Durations for back-dating stored timestamps relative to now.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;

    @Test
    public void freshInstallCreatesDefaultCategoriesAndListsThem() {
        startApp(false);
        String[] names = activity.getResources().getStringArray(R.array.array_categories_en);
        // Waits until the list shows one row per default category plus the header row.
        waitFor(() -> list().getAdapter().getCount() == names.length + 1);
        assertEquals(names.length, db().listCategories(new String[]{"00", "00"}).size());
        assertTrue(screen() instanceof CategoryListFragment);
        TextView count = view(R.id.amfl_tv_info_data);
        assertEquals(String.valueOf(names.length), count.getText().toString());
    }

    @Test
    public void drawerItemsAndOptionsMenuOpenTheirScreens() {
        startApp(false);
        DrawerLayout drawer = view(R.id.am_drawer_layout);
        // Parallel arrays pair each drawer item with the screen class it must show.
        int[] items = {R.id.nav_my_places, R.id.nav_map, R.id.nav_info, R.id.nav_our_apps, R.id.nav_settings, R.id.nav_categories};
        Class<?>[] screens = {MyPlacesListFragment.class, PlacesMapFragment.class, InfoFragment.class,
                AppsFragment.class, SettingsFragment.class, CategoryListFragment.class};
        for (int i = 0; i < items.length; i++) {
            // Opens the drawer without animation, so the click lands on a laid-out menu.
            drawer.openDrawer(GravityCompat.START, false);
            clickNavItem(items[i]);
            assertEquals(screens[i], screen().getClass());
            assertTrue(((NavigationView) view(R.id.am_nav_view)).getMenu().findItem(items[i]).isChecked());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        menu(R.id.action_settings);
        assertTrue(screen() instanceof SettingsFragment);
        menu(R.id.action_our_apps);
        assertTrue(screen() instanceof AppsFragment);
        // Registers a handler for the store URI. The ScreensTest link tests show that a link with
        // no handler starts nothing.
        viewer(store());
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertTrue(started().contains(store()));
    }

    @Test
    public void backGoesUpOneLevelAndTwiceOnTheRootExits() {
        startApp(false);
        send(10, null);
        // Back from there returns to the categories list.
        back(CategoryListFragment.class);
        navigate(R.id.nav_my_places);
        // Back from the places list goes to categories.
        back(CategoryListFragment.class);
        send(23, null);
        back(MyPlacesListFragment.class);
        for (int item : new int[]{R.id.nav_info, R.id.nav_our_apps, R.id.nav_settings, R.id.nav_map}) {
            navigate(item);
            // Back from info, apps, settings and map returns to the places list.
            back(MyPlacesListFragment.class);
        }
        send(24, null);
        back(PlaceDetailsFragment.class);
        navigate(R.id.nav_categories);
        // The first back on the categories root only shows a toast. The second back finishes the
        // activity.
        back(CategoryListFragment.class);
        assertEquals(str(R.string.a_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenIsKeptAcrossPauseRestartAndRotation() {
        startApp(false);
        navigate(R.id.nav_info);
        // Both a pause and resume and a full stop and restart must keep the info screen.
        controller.pause().resume();
        idle();
        assertTrue(screen() instanceof InfoFragment);
        controller.pause().stop().restart().start().resume();
        idle();
        assertTrue(screen() instanceof InfoFragment);
        // Switches to landscape and applies that configuration. The info text and the ad view must
        // be present afterwards.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
        idle();
        assertNotNull(view(R.id.amfi_tv_data));
        assertTrue(((ViewGroup) view(R.id.am_ll_admob)).getChildAt(0) instanceof AdView);
        clickNavItem(R.id.nav_my_places);
        assertTrue(screen() instanceof MyPlacesListFragment);
    }

    @Test
    public void firstRunShowsCookiesNoticeOnceAndAsksForLocation() {
        startApp(false);
        // The first start requests fine location.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        String privacy = str(R.string.tf_google_politycy);
        // Lets the privacy link in the cookie notice resolve.
        viewer(privacy);
        // The negative button of the notice opens the privacy page.
        shown(str(R.string.c_cookies_body)).getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(started().contains(privacy));
        controller.pause().resume();
        idle();
        // After a resume the notice is not shown again.
        assertNull(shown(str(R.string.c_cookies_body)));
    }

    @Test
    public void rateDialogShowsADayAfterInstallAndOkOpensTheStore() {
        startApp(false);
        // An install two days back makes the rating reminder due on the next resume.
        prefs().putLong(rateFirstInstall, System.currentTimeMillis() - 2 * DAY);
        controller.pause().resume();
        idle();
        viewer(store());
        shown(activity.getString(R.string.d_rate_desc, AppUtils.getAppName(activity))).getButton(OK).performClick();
        idle();
        assertTrue(started().contains(store()));
        // Even with the last showing two days back, the reminder stays off after OK.
        prefs().putLong(rateLastShow, System.currentTimeMillis() - 2 * DAY);
        assertFalse(AppUtils.checkRateReminder(activity));
    }

    @Test
    public void rateReminderWaitsADayNeedsANetworkComesBackAfterCancelAndEndsAfterDont() {
        startApp(false);
        Preferences p = prefs();
        long now = System.currentTimeMillis();
        // 23 hours since install is under a day, so the reminder is not due.
        p.putLong(rateFirstInstall, now - 23 * HOUR);
        assertFalse(AppUtils.checkRateReminder(activity));
        p.putLong(rateFirstInstall, now - 3 * DAY);
        // Both install times are back-dated three days before the reminder is expected.
        p.putLong(adFirstInstall, now - 3 * DAY);
        assertTrue(AppUtils.checkRateReminder(activity));
        // The neutral answer postpones the reminder rather than ending it.
        clickDialog(BUTTON_NEUTRAL);
        controller.pause().resume();
        idle();
        assertFalse(AppUtils.checkRateReminder(activity));
        // 25 hours after the last showing it is due again, but only while a network is available.
        p.putLong(rateLastShow, now - 25 * HOUR);
        online(false);
        assertFalse(AppUtils.checkRateReminder(activity));
        online(true);
        assertTrue(AppUtils.checkRateReminder(activity));
        clickDialog(BUTTON_NEGATIVE);
        p.putLong(rateLastShow, now - 25 * HOUR);
        // After the negative answer it stays off even past a day, and nothing opened the store.
        assertFalse(AppUtils.checkRateReminder(activity));
        assertFalse(started().contains(store()));
    }

    @Test
    public void interstitialIsAskedForByInstallAgeAndTimeSinceTheLastOne() {
        startApp(false);
        Preferences p = prefs();
        long now = System.currentTimeMillis();
        // {days since install, hours since the last interstitial, 1 if one is asked for}
        long[][] cases = {{3, 1000, 0}, {10, 47, 0}, {10, 49, 1}, {20, 23, 0}, {20, 25, 1}, {40, 11, 0}, {40, 13, 1}};
        // The cases bracket these gaps. At 10 days since install, 49 hours asks and 47 does not;
        // at 20 days, 25 against 23; at 40 days, 13 against 11. At 3 days even 1000 hours asks for
        // nothing.
        for (long[] c : cases) {
            p.putLong(rateFirstInstall, now - c[0] * DAY);
            p.putLong(admobLastShow, now - c[1] * HOUR);
            idle();
            activity.scheduleReminder(true);
            // the ads stand-in answers a request on the main looper
            assertEquals(Arrays.toString(c), c[2] == 1, !shadowOf(Looper.getMainLooper()).isIdle());
            // A request leaves the stored last-interstitial time unchanged.
            assertEquals(now - c[1] * HOUR, p.getLong(admobLastShow));
            // Runs the pending request before the next case.
            idle();
        }
        // With a last time of 0, nothing is queued and the time is set to now instead.
        p.putLong(admobLastShow, 0);
        activity.scheduleReminder(true);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertTrue(p.getLong(admobLastShow) >= now);
    }

    @Test
    public void resetDefaultsSeedsMissingKeysAndResetsOnlyStoredScreenState() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        Preferences p = new Preferences(context);
        // The first reset seeds the install time.
        p.resetDefaults(false);
        assertTrue(p.getLong(rateFirstInstall) > 0);
        p.putLong(rateFirstInstall, 5);
        p.putInt(iFragmentActual, 22);
        // Without the flag, stored screen state is kept.
        p.resetDefaults(false);
        assertEquals(22, p.getInt(iFragmentActual));
        // Removes the list position so the reset below can be checked for not recreating it.
        shared.edit().remove(listPosition).commit();
        // With the flag, the screen index returns to 0, the install time keeps its value and the
        // missing list position stays missing.
        p.resetDefaults(true);
        assertEquals(0, p.getInt(iFragmentActual));
        assertEquals(5, p.getLong(rateFirstInstall));
        assertFalse(shared.contains(listPosition));
    }

    @Test
    public void sideloadedAppIsClosedAtStart() {
        // Without the setup that startApp performs, the activity finishes during creation.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void storeInstallGetsTheUnlicensedDialogWhoseBuyOpensTheStore() {
        startApp(false);
        // The license check shows the unlicensed dialog.
        AlertDialog buy = shown(str(R.string.l_unlicensed_dialog_body));
        assertEquals(str(R.string.l_buy_button), buy.getButton(OK).getText().toString());
        assertEquals(str(R.string.d_close), buy.getButton(BUTTON_NEGATIVE).getText().toString());
        buy.getButton(OK).performClick();
        idle();
        // Buy opens the store listing and finishes the activity.
        assertTrue(started().contains("http://market.android.com/details?id=" + app.getPackageName()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTheRetryDialogChecksAgain() {
        // Going offline before start makes the license check show its retry dialog.
        online(false);
        startApp(false);
        AlertDialog retry = shown(str(R.string.l_unlicensed_dialog_retry_body));
        assertEquals(str(R.string.l_retry_button), retry.getButton(OK).getText().toString());
        online(true);
        // Retry with a network runs the check again, which now shows the unlicensed dialog without
        // finishing.
        retry.getButton(OK).performClick();
        idle();
        assertNotNull(shown(str(R.string.l_unlicensed_dialog_body)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void adBannerStaysHiddenAndTheAppRunsOn() {
        startApp(false);
        ViewGroup ads = view(R.id.am_ll_admob);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // The ad view is in place but its container stays hidden.
        assertEquals(View.GONE, ads.getVisibility());
        assertFalse(activity.isFinishing());
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private void back(Class<?> expected) {
        activity.onBackPressed();
        idle();
        assertEquals(expected, screen().getClass());
    }

    private void clickNavItem(int id) {
        idle();
        // Clicks the item's view inside the navigation view instead of calling the selection
        // listener directly.
        find(view(R.id.am_nav_view), id).performClick();
        idle();
        // Advances the main looper one second so delayed work runs. computeScroll then settles the
        // drawer's position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((DrawerLayout) view(R.id.am_drawer_layout)).computeScroll();
        idle();
    }

    /**
     * Depth-first search for the menu item view with this id. It stops at the first match and
     * returns null when there is none.
     */
    private static View find(View v, int itemId) {
        if (v instanceof MenuView.ItemView && ((MenuView.ItemView) v).getItemData().getItemId() == itemId) {
            return v;
        }
        View found = null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), itemId);
        }
        return found;
    }

    /** The showing alert with this message, or null. */
    private static AlertDialog shown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            // Shown dialogs stay in the record after dismissal, so isShowing is checked as well as
            // the message.
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private void viewer(String uri) {
        // An empty ResolveInfo is enough for the intent to count as resolvable.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), new ResolveInfo());
    }

    private List<String> started() {
        List<String> uris = new ArrayList<>();
        // Drains all recorded intents, so a later call sees only newer ones.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            uris.add(String.valueOf(i.getData()));
        }
        return uris;
    }

    private static void online(boolean on) {
        // A null active network means no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, true) : null);
    }

    private String store() {
        // The store URI prefix from resources followed by this package.
        return app.getString(R.string.tf_www_market) + app.getPackageName();
    }

    private String str(int id) {
        return activity.getString(id);
    }

    private Preferences prefs() {
        return new Preferences(app);
    }
}
