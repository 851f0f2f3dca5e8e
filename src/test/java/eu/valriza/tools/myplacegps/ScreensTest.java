/*
 * Checks the info, our-apps and settings screens: the text the info screen builds, the intents its
 * links and settings entries start, the apps grid and a tap on it, and switching language.
 * installHandlers registers activities for view and mail intents so that links resolve. Without
 * it, as in linkWithNoAppToHandleItStartsNothing, the same clicks must start nothing.
 * clickAndGetStarted first empties the record of started activities, so the intent it returns
 * belongs to that click.
 */
package eu.valriza.tools.myplacegps;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import eu.valriza.tools.myplacegps.settings.Preferences;
import eu.valriza.tools.myplacegps.tools.LocaleHelper;
import eu.valriza.tools.myplacegps.tools.TimeUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {

    /**
     * Store-page address prefix. The links append a package name to it.
     */
    private static final String PLAY = "https://play.google.com/store/apps/details?id=";

    /** Installs a browser (http, https, market) and a mail app, as a device has them. */
    private void installHandlers() {
        // Adds two components to the package manager, one viewing http, https and market URIs and
        // one handling mailto. The app's intents then resolve to them.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        view.addDataScheme("https");
        view.addDataScheme("market");
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        mail.addDataScheme("mailto");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        ComponentName mailer = new ComponentName("org.example.mail", "org.example.mail.Main");
        // Components are added before filters are attached to them.
        pm.addActivityIfNotPresent(browser);
        pm.addActivityIfNotPresent(mailer);
        pm.addIntentFilterForActivity(browser, view);
        pm.addIntentFilterForActivity(mailer, mail);
    }

    private void drainStarted() {
        // The loop body is empty because each call removes the intent it returns.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    private Intent clickAndGetStarted(int id) {
        drainStarted();
        view(id).performClick();
        idle();
        // Returns null when the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void infoShowsDetailsAndItsLinksStartTheirIntents() {
        startApp(false);
        installHandlers();
        navigate(R.id.nav_info);
        assertTrue(screen() instanceof InfoFragment);
        String pkg = app.getPackageName();
        String info = text(R.id.amfi_tv_data);
        // The info text uses the platform line separator, so the expected text is built with it.
        String nl = System.getProperty("line.separator");
        // Passing info as the message shows the whole text when a check fails.
        assertTrue(info, info.startsWith("My Places" + nl + "Package: " + pkg + nl + "Version: 1.0 (1)" + nl));
        assertTrue(info, info.contains(nl + "Release date: 2017-04-28" + nl));
        assertTrue(info, info.contains("Android: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"));
        // No location is stored, so a dash is shown, followed by a blank line.
        assertTrue(info, info.contains("Saved location: -" + nl + nl));
        for (String line : activity.getResources().getStringArray(R.array.array_application_description)) {
            assertTrue(info, info.contains(line + nl));
        }

        assertEquals(PLAY + pkg, clickAndGetStarted(R.id.amfi_fl_check_version).getDataString());
        // Rating uses the market scheme, while checking the version uses the web store page.
        assertEquals("market://details?id=" + pkg, clickAndGetStarted(R.id.amfi_fl_rate).getDataString());
        assertEquals("https://www.example.com/", clickAndGetStarted(R.id.amfi_fl_our_www).getDataString());
        assertEquals("https://www.example.com/apps", clickAndGetStarted(R.id.amfi_fl_our_more).getDataString());
        Intent mail = clickAndGetStarted(R.id.amfi_fl_send_email);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        // The mail subject carries the package name.
        assertEquals(pkg, mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void linkWithNoAppToHandleItStartsNothing() {
        startApp(false);
        navigate(R.id.nav_info);
        // Nothing is registered to handle these intents, so each click starts nothing and the
        // screen stays.
        for (int id : new int[]{R.id.amfi_fl_check_version, R.id.amfi_fl_rate, R.id.amfi_fl_our_www,
                R.id.amfi_fl_our_more, R.id.amfi_fl_send_email}) {
            assertNull(clickAndGetStarted(id));
        }
        assertTrue(screen() instanceof InfoFragment);

        navigate(R.id.nav_settings);
        // Positions 2 to 6 are link entries. With no handler they carry no intent, so tapping them
        // starts nothing.
        for (int position = 2; position <= 6; position++) {
            assertNull(((SettingsFragment) screen()).getPreferenceScreen().getPreference(position).getIntent());
            tapSetting(position);
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        assertTrue(screen() instanceof SettingsFragment);
    }

    @Test
    public void ourAppsShowsTheAppsWithIconsAndATapOpensTheStorePage() {
        startApp(false);
        installHandlers();
        shadowOf(activity).clickMenuItem(R.id.action_our_apps);
        idle();
        assertTrue(screen() instanceof AppsFragment);
        final GridView grid = view(R.id.amfa_gv_main);
        assertEquals(2, grid.getNumColumns());
        assertEquals(2, grid.getAdapter().getCount());
        // Polls until both cells exist and both icons have drawables, so the cells can be read and
        // tapped.
        waitFor(() -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.i_igv_iv_imageview)).getDrawable() != null
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.i_igv_iv_imageview)).getDrawable() != null);
        assertEquals("My Places", ((TextView) grid.getChildAt(0).findViewById(R.id.i_igv_tv_name)).getText().toString());
        assertEquals("My Places Pro", ((TextView) grid.getChildAt(1).findViewById(R.id.i_igv_tv_name)).getText().toString());

        drainStarted();
        // Time taken before the tap. The tap must store a last-ad time no earlier than this.
        long before = TimeUtils.nowMillis();
        View icon = grid.getChildAt(1).findViewById(R.id.i_igv_iv_imageview);
        int[] iconAt = new int[2];
        int[] gridAt = new int[2];
        icon.getLocationInWindow(iconAt);
        grid.getLocationInWindow(gridAt);
        // The centre of the second icon in grid coordinates: its window position minus the grid's,
        // plus half its size.
        float x = iconAt[0] - gridAt[0] + icon.getWidth() / 2f;
        float y = iconAt[1] - gridAt[1] + icon.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, are dispatched to the grid as a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The second app's store page is opened by its package.
        assertEquals(PLAY + "eu.valriza.tools.myplacegpspro", started.getDataString());
        assertTrue(new Preferences(app).getLong(Preferences.adLastShow) >= before);
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void ourAppsIconsShowOnALowDensityScreen() {
        startApp(false);
        navigate(R.id.nav_our_apps);
        final GridView grid = view(R.id.amfa_gv_main);
        waitFor(() -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.i_igv_iv_imageview)).getDrawable() != null);
    }

    @Test
    public void appsGridRowsAreReadFromTheTypedArray() {
        startApp(false);
        navigate(R.id.nav_our_apps);
        AppsFragment apps = (AppsFragment) screen();
        // Each row is {index, name string id, drawable id, package string id}, read from the typed
        // array.
        int[][] rows = apps.loadAppData(app, R.array.array_apps2);
        assertArrayEquals(new int[]{0, R.string.app_name_demo, R.drawable.ic_launcher, R.string.tf_package_free}, rows[0]);
        assertArrayEquals(new int[]{1, R.string.app_name_pro, R.drawable.ic_launcher_pro, R.string.tf_package_pro}, rows[1]);
        assertEquals(2, rows.length);
        // Resource id 0 gives null rather than an empty array.
        assertNull(apps.loadAppData(app, 0));
    }

    /** Taps a row of the settings list, as a person does. */
    private void tapSetting(int position) {
        ((ListView) view(android.R.id.list)).performItemClick(null, position, 0);
        idle();
    }

    /** Opens the language list and picks an entry in its dialog. */
    private SettingsFragment chooseLanguage(int entry) {
        // Position 0 is the language list.
        tapSetting(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, 0);
        idle();
        // Returns the current settings fragment, which is a new instance after a language change.
        return (SettingsFragment) screen();
    }

    private String navTitle() {
        return ((NavigationView) view(R.id.am_nav_view)).getMenu().findItem(R.id.nav_info).getTitle().toString();
    }

    private String toolbarTitle() {
        return ((Toolbar) view(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void settingsSwitchesLanguageOpensInfoAndCarriesItsLinks() {
        startApp(false);
        installHandlers();
        navigate(R.id.nav_settings);
        SettingsFragment settings = (SettingsFragment) screen();
        // With no language stored, the summary shows the device language.
        assertEquals("Device language", settings.findPreference(Preferences.prefLanguageList).getSummary().toString());
        String pkg = app.getPackageName();
        // With handlers installed, the link entries carry their intents.
        assertEquals("https://www.example.com/", settings.findPreference("pref_o_ps_www").getIntent().getDataString());
        assertEquals("market://details?id=" + pkg, settings.findPreference("pref_o_ps_rate").getIntent().getDataString());
        assertEquals("https://www.example.com/apps", settings.findPreference("pref_o_ps_more").getIntent().getDataString());
        assertEquals("https://www.example.com/privacy", settings.findPreference("pref_o_ps_privacy_policy").getIntent().getDataString());
        Intent mail = settings.findPreference("pref_o_ps_email").getIntent();
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals(pkg, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        drainStarted();
        // Position 6 is the privacy policy entry.
        tapSetting(6);
        assertEquals("https://www.example.com/privacy", shadowOf(app).getNextStartedActivity().getDataString());

        // Entry 2 picks Polish and entry 1 English, as the summaries show. The change brings a new
        // fragment and relabels the drawer and toolbar.
        SettingsFragment polish = chooseLanguage(2);
        assertNotSame(settings, polish);
        assertEquals("Polski", polish.findPreference(Preferences.prefLanguageList).getSummary().toString());
        assertEquals("Nasza strona internetowa", polish.findPreference("pref_o_ps_www").getTitle().toString());
        assertEquals("Informacje", navTitle());
        assertEquals("Moje Miejsca", toolbarTitle());

        SettingsFragment english = chooseLanguage(1);
        assertEquals("English", english.findPreference(Preferences.prefLanguageList).getSummary().toString());
        assertEquals("Our web page", english.findPreference("pref_o_ps_www").getTitle().toString());
        assertEquals("Info", navTitle());
        assertEquals("My Places", toolbarTitle());

        // Position 1 opens the info screen.
        tapSetting(1);
        assertTrue(screen() instanceof InfoFragment);
    }

    @Test
    @Config(qualifiers = "pl")
    public void deviceLanguageIsFollowedUntilALanguageIsStored() {
        // No activity is started. The application is taken straight from the environment.
        app = RuntimeEnvironment.getApplication();
        // "#" is stored, so resolveLanguage follows the device and app strings come out in Polish.
        new Preferences(app).putString(Preferences.prefLanguageList, "#");
        assertEquals("pl", LocaleHelper.resolveLanguage(app, "test"));
        assertEquals("Moje Miejsca", app.getString(R.string.app_name_demo));
        // Once a language code is stored, it wins over the device locale.
        new Preferences(app).putString(Preferences.prefLanguageList, "en");
        assertEquals("en", LocaleHelper.resolveLanguage(app, "test"));
        assertEquals("My Places", app.getString(R.string.app_name_demo));
    }
}
