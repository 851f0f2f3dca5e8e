/*
 * Drives the places list, its filter and sort buttons, the add and edit form, the row menu and the
 * jump to the map through the running app, and checks stored places through the database helper.
 * Most tests start with startWithThree, which seeds three places whose name, category and date
 * orders all differ, so each sort gives a distinct order. Tests then navigate to the list and read
 * it back through column, which skips adapter position 0 because that row holds the sort buttons.
 * Row-menu actions go through longPress, and form actions go through fillForm, then a save click
 * and idle so posted work finishes before the asserts.
 */
package eu.valriza.tools.myplacegps;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import eu.valriza.tools.myplacegps.database.MyPlace;
import eu.valriza.tools.myplacegps.settings.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlacesTest extends AppTestBase {

    /**
     * Milliseconds in one day. Seeded dates are base plus whole days, so the list shows them one
     * calendar day apart with the same clock time.
     */
    private static final long DAY = 86400000L;
    /**
     * Instant set by startWithThree. Tests that seed extra places reuse it so their dates line up
     * with the first three.
     */
    private long base;

    /** Starts the app and stores gamma (Home, day 1), Alpha (Work, day 2), beta (Family, day 3). */
    private void startWithThree(boolean grantLocation) {
        startApp(grantLocation);
        Calendar c = Calendar.getInstance();
        c.set(2020, Calendar.MAY, 17, 10, 20, 30);
        // Calendar.getInstance keeps the current millisecond, so it is zeroed to make base a whole
        // second that is the same on every run.
        c.set(Calendar.MILLISECOND, 0);
        base = c.getTimeInMillis();
        seed("gamma", "Home", base + DAY, 51.1, 17.0);
        seed("Alpha", "Work", base + 2 * DAY, 50.5, 19.5);
        seed("beta", "Family", base + 3 * DAY, 52.25, 21.0);
    }

    private long seed(String name, String category, long date, double lat, double lng) {
        // Stores the category id, not the name, so the named category must already exist in the
        // database.
        long categoryId = db().getCategoryByName(category).getId();
        return db().saveMyPlace(new MyPlace(0, categoryId, name, date, lat, lng, "", 0));
    }

    /**
     * Joins names with commas in the order given, so one assertEquals can compare a whole order,
     * e.g. "gamma,Alpha,beta".
     */
    private String names(List<MyPlace> places) {
        StringBuilder s = new StringBuilder();
        for (MyPlace p : places) {
            s.append(s.length() == 0 ? "" : ",").append(p.getName());
        }
        return s.toString();
    }

    /** The text of one column of every row of the places list, in the order shown. */
    private String column(int id) {
        ListView l = list();
        StringBuilder s = new StringBuilder();
        // Starts at 1 because adapter position 0 is the header row with the sort buttons. The
        // number of places is therefore getCount minus one.
        for (int i = 1; i < l.getAdapter().getCount(); i++) {
            // Builds each row afresh with a null convertView instead of reading on-screen
            // children, so rows scrolled out of view are read as well.
            TextView t = l.getAdapter().getView(i, null, l).findViewById(id);
            s.append(i == 1 ? "" : ",").append(t.getText());
        }
        return s.toString();
    }

    private Button header(int id) {
        // Builds the header at position 0 anew on each call, so button texts read through it
        // reflect the current sort state.
        return list().getAdapter().getView(0, null, list()).findViewById(id);
    }

    /** The texts of the name, category and date sort buttons. */
    private String labels() {
        return header(R.id.lvmp_btn_Name).getText() + "|" + header(R.id.lvmp_btn_Category).getText()
                + "|" + header(R.id.lvmp_btn_DateTime).getText();
    }

    /** Long-presses the list row at a list position and picks the menu entry with that title. */
    private void longPress(int position, String title) {
        ListView l = list();
        // Scrolls the row into view and lets layout run, so getChildAt with the offset from the
        // first visible position finds the on-screen row.
        l.setSelection(position);
        idle();
        View row = l.getChildAt(position - l.getFirstVisiblePosition());
        // Fails here if the list has no context menu registered for its rows.
        assertTrue(l.showContextMenuForChild(row));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // Matches the entry by its title, not by a fixed index, so the menu's entry order does not
        // matter.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        // Lets the chosen action's posted work finish (screen change or dialog) before the caller
        // asserts.
        idle();
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    private String alertMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void placesListShowsNumberNameCategoryDateAndCount() {
        startWithThree(false);
        navigate(R.id.nav_my_places);
        assertTrue(screen() instanceof MyPlacesListFragment);
        assertEquals("3", text(R.id.amfmp_tv_info_data));
        // Numbers follow display order. The initial order is by name, descending, with case
        // ignored: gamma, beta, Alpha.
        assertEquals("1,2,3", column(R.id.icmp_tv_Lp));
        assertEquals("gamma,beta,Alpha", column(R.id.icmp_tv_Name));
        assertEquals("Home,Family,Work", column(R.id.icmp_tv_Category));
        // The dates are base plus one, three and two days, shown to the second.
        assertEquals("2020-05-18 10:20:30,2020-05-20 10:20:30,2020-05-19 10:20:30", column(R.id.icmp_tv_DateTime));
    }

    @Test
    public void filterKeepsNamesStartingWithTextIgnoringCaseAndResetClearsIt() {
        startWithThree(false);
        // "GAMMA ray" tests that case is ignored. "Omega" ends in "ga", so it tests that only the
        // start of a name is matched.
        seed("GAMMA ray", "Home", base, 0, 0);
        seed("Omega", "Home", base, 0, 0);
        navigate(R.id.nav_my_places);
        this.<EditText>view(R.id.amfmp_et_names_servcice).setText("gA");
        idle();
        // The two matches appear in the default name-descending order.
        assertEquals("GAMMA ray,gamma", column(R.id.icmp_tv_Name));
        assertEquals("2", text(R.id.amfmp_tv_info_data));
        view(R.id.amfmp_ib_reset).performClick();
        idle();
        assertEquals("", text(R.id.amfmp_et_names_servcice));
        // Five places: the three seeded plus two added. One is subtracted for the header row.
        assertEquals(5, list().getAdapter().getCount() - 1);
    }

    @Test
    public void sortButtonsToggleDirectionAndMarkTheActiveColumn() {
        startWithThree(false);
        navigate(R.id.nav_my_places);
        // The default sort is by name, descending, and only that button carries a mark.
        assertEquals("My places ▼|Category|Date and time", labels());
        // Each button is clicked twice. Name is already the current column, so its first click
        // flips it to ascending. Category and date start descending when first chosen and flip to
        // ascending on the second click.
        int[] buttons = {R.id.lvmp_btn_Name, R.id.lvmp_btn_Name, R.id.lvmp_btn_Category,
                R.id.lvmp_btn_Category, R.id.lvmp_btn_DateTime, R.id.lvmp_btn_DateTime};
        String[] orders = {"Alpha,beta,gamma", "gamma,beta,Alpha", "Alpha,gamma,beta",
                "beta,gamma,Alpha", "beta,Alpha,gamma", "gamma,Alpha,beta"};
        String[] labels = {"My places ▲|Category|Date and time", "My places ▼|Category|Date and time",
                "My places|Category ▼|Date and time", "My places|Category ▲|Date and time",
                "My places|Category|Date and time ▼", "My places|Category|Date and time ▲"};
        for (int i = 0; i < buttons.length; i++) {
            header(buttons[i]).performClick();
            idle();
            assertEquals(orders[i], column(R.id.icmp_tv_Name));
            assertEquals(labels[i], labels());
        }
    }

    @Test
    public void filterSortAndPositionComeBackWhenTheListIsReopened() {
        startApp(false);
        for (int i = 0; i < 30; i++) {
            // Zero padding keeps name order and index order the same. Dates rise with the index,
            // so date-descending order starts with P29.
            seed("P" + (i < 10 ? "0" : "") + i, "Home", 1000L * i, 0, 0);
        }
        // "Other" does not start with p, so the filter leaves exactly 30 rows.
        seed("Other", "Home", 0, 0, 0);
        navigate(R.id.nav_my_places);
        this.<EditText>view(R.id.amfmp_et_names_servcice).setText("p");
        header(R.id.lvmp_btn_DateTime).performClick();
        idle();
        // Makes position 10 the first visible row. Reopening the list must restore it.
        list().setSelection(10);
        idle();
        // Leaving for another screen and returning rebuilds the list from the stored filter, sort
        // and position.
        navigate(R.id.nav_categories);
        navigate(R.id.nav_my_places);
        // The typed "p" comes back upper-cased.
        assertEquals("P", text(R.id.amfmp_et_names_servcice));
        assertEquals("30", text(R.id.amfmp_tv_info_data));
        assertTrue(column(R.id.icmp_tv_Name).startsWith("P29,P28,"));
        assertEquals("My places|Category|Date and time ▼", labels());
        // This extra idle lets the restored scroll position apply before it is read.
        idle();
        assertEquals(10, list().getFirstVisiblePosition());
    }

    @Test
    public void addThroughTheFormStoresThePlaceAndReturnsToTheList() {
        startApp(false);
        navigate(R.id.nav_my_places);
        view(R.id.amfmp_fab_button).performClick();
        idle();
        assertTrue(screen() instanceof PlaceDetailsFragment);
        Spinner spinner = view(R.id.amfmp_sp_category);
        // A new form starts on the prompt entry, which is why the spinner holds one item more than
        // the stored categories.
        assertEquals("Select from the list", spinner.getSelectedItem().toString());
        assertEquals(db().listCategories(new String[]{"00", "00"}).size() + 1, spinner.getCount());
        assertEquals("", text(R.id.amfmp_et_name) + text(R.id.amfmp_et_latitude) + text(R.id.amfmp_et_longitude));
        fillForm("007", "Work", "50.054", "19.935");
        view(R.id.amfmp_btn_save).performClick();
        idle();
        // Reads the place back by name to check its category id and the exact coordinates parsed
        // from the text fields.
        MyPlace stored = db().getMyPlaceByName("007");
        assertEquals(db().getCategoryByName("Work").getId(), stored.getCategoryId());
        assertEquals(50.054, stored.getLatitude(), 0);
        assertEquals(19.935, stored.getLongitude(), 0);
        assertTrue(screen() instanceof MyPlacesListFragment);
        assertEquals("007", column(R.id.icmp_tv_Name));
    }

    private void fillForm(String name, String category, String lat, String lng) {
        this.<EditText>view(R.id.amfmp_et_name).setText(name);
        Spinner spinner = view(R.id.amfmp_sp_category);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(category)) {
                spinner.setSelection(i);
            }
        }
        this.<EditText>view(R.id.amfmp_et_latitude).setText(lat);
        this.<EditText>view(R.id.amfmp_et_longitude).setText(lng);
        idle();
    }

    @Test
    public void editFromTheMenuOpensTheFilledFormAndStoresChanges() {
        startWithThree(false);
        navigate(R.id.nav_my_places);
        // List position 2 is the second place row in the default name-descending order, which is
        // beta.
        longPress(2, "Edit");
        assertTrue(screen() instanceof PlaceDetailsFragment);
        assertEquals("beta", text(R.id.amfmp_et_name));
        assertEquals("Family", this.<Spinner>view(R.id.amfmp_sp_category).getSelectedItem().toString());
        assertEquals("52.25", text(R.id.amfmp_et_latitude));
        // The stored 21.0 shows with its decimal, as Java's default double-to-text form prints it.
        assertEquals("21.0", text(R.id.amfmp_et_longitude));
        fillForm("Beta", "Travel", "52.5", "21.0");
        view(R.id.amfmp_btn_save).performClick();
        idle();
        MyPlace stored = db().getMyPlaceByName("Beta");
        assertEquals(db().getCategoryByName("Travel").getId(), stored.getCategoryId());
        assertEquals(52.5, stored.getLatitude(), 0);
        // The "00","00" listing returns places in the order they were stored, so the renamed place
        // stays third.
        assertEquals("gamma,Alpha,Beta", names(db().listMyPlaces(new String[]{"00", "00"})));
    }

    @Test
    public void deleteFromTheMenuAsksAndRemovesThePlace() {
        startWithThree(false);
        navigate(R.id.nav_my_places);
        longPress(2, "Delete");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title of the confirmation names the place.
        assertEquals("Delete my place 'beta'", shadowOf(ask).getTitle().toString());
        // Confirming removes the place from the database and refreshes the list.
        clickDialog(OK);
        assertNull(db().getMyPlaceByName("beta"));
        assertEquals("gamma,Alpha", column(R.id.icmp_tv_Name));
    }

    @Test
    public void showOnMapFromARowTapOrTheMenuCentresTheMapOnThePlace() {
        startWithThree(true);
        navigate(R.id.nav_my_places);
        // A plain tap on position 1, the first place row (gamma), opens the map.
        list().performItemClick(null, 1, 0);
        assertCameraOn(new LatLng(51.1, 17.0));
        // Goes back to the list, because the tap left it.
        navigate(R.id.nav_my_places);
        // Position 3 in the default order is Alpha.
        longPress(3, "Show on map");
        assertCameraOn(new LatLng(50.5, 19.5));
    }

    /**
     * Checks that the map screen is shown and centred on the given point. LatLng equality compares
     * both coordinates exactly.
     */
    private void assertCameraOn(LatLng target) {
        idle();
        assertTrue(screen() instanceof PlacesMapFragment);
        assertEquals(target, this.<MapView>view(R.id.amfm_mv_map).getMap().getCameraPosition().target);
    }

    @Test
    public void placeDaoFiltersSortsAndJoinsTheCategoryName() {
        startWithThree(false);
        // The first query code picks the order. 01 to 06 give name ascending, name descending,
        // date ascending, date descending, category ascending and category descending, with case
        // ignored for names.
        String[] sorted = {"Alpha,beta,gamma", "gamma,beta,Alpha", "gamma,Alpha,beta",
                "beta,Alpha,gamma", "beta,gamma,Alpha", "Alpha,gamma,beta"};
        for (int i = 0; i < sorted.length; i++) {
            // i = 0 builds code "01" and i = 5 builds "06".
            assertEquals(sorted[i], names(db().listMyPlaces(new String[]{"0" + (i + 1), "00"})));
        }
        long betaId = db().getMyPlaceByName("beta").getId();
        // The second code picks a filter on the third value. 01 filters by place id, 02 by name
        // and 03 by category id.
        assertEquals("beta", names(db().listMyPlaces(new String[]{"00", "01", String.valueOf(betaId)})));
        assertEquals("gamma", names(db().listMyPlaces(new String[]{"00", "02", "gamma"})));
        String home = String.valueOf(db().getCategoryByName("Home").getId());
        assertEquals("gamma", names(db().listMyPlaces(new String[]{"00", "03", home})));
        String info = "";
        // getInfo carries the category name joined in by the query, listed in stored order.
        for (MyPlace p : db().listMyPlaces(new String[]{"00", "00"})) {
            info += p.getInfo() + ",";
        }
        assertEquals("Home,Work,Family,", info);
    }

    @Test
    public void formWarnsAndStoresNothingForEachMissingOrTakenValue() {
        startWithThree(false);
        navigate(R.id.nav_my_places);
        view(R.id.amfmp_fab_button).performClick();
        idle();
        // Each row holds name, category, latitude, longitude and the expected alert. The rows run
        // in turn on the same form, so each one refills every field.
        String[][] cases = {
                {"", "Work", "1", "2", "Incomplete data. my place"},
                {"New", "Select from the list", "1", "2", "Incomplete data. Category"},
                {"New", "Work", "", "2", "Incomplete data. Latitude"},
                {"New", "Work", "1", "", "Incomplete data. Longitude"},
                {"gamma", "Work", "1", "2", "Cannot save. The specified name already exists"}};
        for (String[] c : cases) {
            fillForm(c[0], c[1], c[2], c[3]);
            view(R.id.amfmp_btn_save).performClick();
            idle();
            assertEquals(c[4], alertMessage());
            assertTrue(screen() instanceof PlaceDetailsFragment);
            // After each refusal the stored places are unchanged.
            assertEquals("gamma,Alpha,beta", names(db().listMyPlaces(new String[]{"00", "00"})));
        }
        navigate(R.id.nav_my_places);
        // Renaming an existing place to another place's name is refused too, not only adding one.
        longPress(2, "Edit");
        fillForm("Alpha", "Family", "52.25", "21.0");
        view(R.id.amfmp_btn_save).performClick();
        idle();
        assertEquals("Cannot save. The specified name already exists", alertMessage());
        assertEquals("gamma,Alpha,beta", names(db().listMyPlaces(new String[]{"00", "00"})));
    }

    @Test
    public void equalDatesKeepTheirListOrderWhenSortedByDate() {
        startWithThree(false);
        // delta gets the same date as beta.
        seed("delta", "Family", base + 3 * DAY, 0, 0);
        navigate(R.id.nav_my_places);
        header(R.id.lvmp_btn_DateTime).performClick();
        idle();
        // Between the two equal dates, beta, which was stored first, comes before delta.
        assertEquals("beta,delta,Alpha,gamma", column(R.id.icmp_tv_Name));
    }

    @Test
    public void sortCodeReadBackAsAFreshStringStillSorts() {
        startWithThree(false);
        // new String gives a distinct object with the same text, so the list must compare the
        // stored sort code by content. Here "02" shows as name ascending.
        new Preferences(app).putString(Preferences.myPlaceListMainSortType, new String("02"));
        navigate(R.id.nav_my_places);
        assertEquals("Alpha,beta,gamma", column(R.id.icmp_tv_Name));
        assertEquals("My places ▲|Category|Date and time", labels());
    }
}
