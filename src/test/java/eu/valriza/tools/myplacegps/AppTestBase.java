/*
 * Gives each screen test one way in: startApp builds MainActivity and blocks until the first-run
 * database fill has stored categories and a list screen is showing. startApp sets the shared app,
 * controller and activity fields, so every test must call it before any other helper. The action
 * helpers (send, navigate, clickDialog and the subclasses' own) idle the main looper after acting,
 * so posted work and fragment changes have taken effect before the test asserts. Query helpers
 * only read the current view tree or the latest dialog and change nothing.
 */
package eu.valriza.tools.myplacegps;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import eu.valriza.tools.myplacegps.database.PlaceStore;
import eu.valriza.tools.myplacegps.tools.TMApplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would, installed by the store (a test's own call), and drives it
 * through MainActivity's own joins. The licence stand-in's buy dialog stands over the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Null until startApp runs; db() and the startup wait depend on it.
     */
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected MainActivity startApp(boolean grantLocation) {
        app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so any check of the install source made during startup
        // already sees this package as the installer.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        if (grantLocation) {
            // Without this grant the activity starts with no location permission; MapTest relies
            // on that to see the permission request and the empty map.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waits for stored categories and a visible list, so tests can use rows and counts as soon
        // as startApp returns.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The codes "00", "00" list everything in the default sort with no filter, as
                // daoSortAndFilterCodes in CategoriesTest shows.
                return db().listCategories(new String[]{"00", "00"}).size() > 0 && list() != null;
            }
        });
        return activity;
    }

    protected PlaceStore db() {
        return ((TMApplication) app).getDatabase();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background work (the first-run fill) runs meanwhile. */
    protected void waitFor(Callable<Boolean> condition) {
        try {
            // Up to 200 rounds of 25 ms, about five seconds, before one last check that fails with
            // "condition not reached".
            for (int i = 0; i < 200; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(25);
            }
            assertTrue("condition not reached", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a message to MainActivity's callback handler, as a fragment does. */
    protected void send(int what, Object obj) {
        // obtainMessage ties the message to the handler; the following idle runs handleMessage
        // before send returns.
        Message message = activity.callbackHandler.obtainMessage(what, obj);
        activity.callbackHandler.sendMessage(message);
        idle();
    }

    protected void navigate(int itemId) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.am_nav_view);
        // Calls the activity's listener directly with the drawer's own menu item, so the drawer
        // never has to be opened.
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idle();
    }

    protected Fragment screen() {
        // findFragmentByTag returns null when no fragment with this tag is attached.
        return activity.getFragmentManager().findFragmentByTag("fragment_const");
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException only where the caller
        // uses the result.
        return (T) activity.findViewById(id);
    }

    /** The visible list of the current screen, or null. */
    protected ListView list() {
        // Tries the categories list first, then the places list, and returns null when neither
        // screen is showing.
        View list = activity.findViewById(R.id.amfl_lv_categories_list);
        if (list == null) {
            list = activity.findViewById(R.id.amfmp_lv_my_place_list);
        }
        return (ListView) list;
    }

    protected void clickDialog(int which) {
        // Takes the latest dialog even if it was already dismissed. It throws if that dialog is
        // not an AlertDialog or has no button for which.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /**
     * The positive button, used with clickDialog.
     */
    protected static final int OK = DialogInterface.BUTTON_POSITIVE;
}
