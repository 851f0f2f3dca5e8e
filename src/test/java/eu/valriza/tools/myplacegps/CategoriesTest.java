/*
 * Tests the category screens end to end and the category rules in PlaceStore directly. Every test
 * starts from the eight categories of the first run, which by default are listed by name from Z to
 * A. names() renders rows through the adapter, so it sees every row whether or not it is on
 * screen. row() and longPress use the ListView's live child views and so need the row to be
 * visible. The job tests act through the UI and check both what is shown and what is stored. The
 * rule tests call the store directly to pin down its sort and filter codes, name uniqueness and
 * the foreign key to places.
 */
package eu.valriza.tools.myplacegps;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteConstraintException;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import eu.valriza.tools.myplacegps.database.Category;
import eu.valriza.tools.myplacegps.database.MyPlace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class CategoriesTest extends AppTestBase {
    /**
     * The first-run names in the list's default order, name descending.
     */
    private static final String[] Z_TO_A = {"Work", "Travel", "Shopping", "Restaurants", "Other", "Home", "Friends", "Family"};
    /**
     * DOWN marks the active header of a descending sort and UP an ascending one; the inactive
     * header shows its plain label.
     */
    private static final String DOWN = " ▼", UP = " ▲";

    /** The names the list rows show, top to bottom (the adapter's own row views). */
    private List<String> names() {
        ListView list = list();
        List<String> names = new ArrayList<>();
        // Position 0 is not a category row; the first category is at 1, as row(1) opens Work.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.icl_tv_Name));
        }
        return names;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private View row(int position) {
        ListView list = list();
        // getChildAt counts from the first visible row, so the adapter position is shifted; the
        // result is null for a row scrolled off screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Long-presses a list row and picks an item (0 Edit, 1 Delete) from the context menu it shows. */
    private String longPress(int position, int item) {
        // Fails the test if no menu was shown for the row. Under Robolectric the context menu is
        // read back as the latest alert dialog, whose title is returned, e.g. "Category 'Travel'".
        assertTrue(list().showContextMenuForChild(row(position)));
        idle();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        String title = menu.getTitle().toString();
        menu.clickOnItem(item);
        idle();
        return title;
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        idle();
    }

    private String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message are joined with "|" so one startsWith or contains check covers both,
        // e.g. "Warning|Incomplete data...".
        return shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage();
    }

    private Category category(String name) {
        return db().getCategoryByName(name);
    }

    private long addPlace(Category category, String name) {
        // Id 0 makes a new place in the given category at time 1000 and 50, 20; the stored id is
        // returned.
        return db().saveMyPlace(new MyPlace(0, category.getId(), name, 1000L, 50.0, 20.0, "", 0));
    }

    private void reopenList() {
        // Leaving for the info screen and coming back rebuilds the list fragment, so it reloads
        // from the database and restores its saved state.
        navigate(R.id.nav_info);
        navigate(R.id.nav_categories);
        assertTrue(screen() instanceof CategoryListFragment);
    }

    // ---- jobs ----

    @Test
    public void listShowsNumberNameDateAndCount() {
        startApp(false);
        reopenList();
        // The info field shows how many categories are listed: 8 after the first run.
        assertEquals("8", text(R.id.amfl_tv_info_data));
        assertEquals(Arrays.asList(Z_TO_A), names());
        View first = list().getAdapter().getView(1, null, list());
        // The number column counts rows from 1.
        assertEquals("1", text(first, R.id.icl_tv_Lp));
        // The row must show the stored millis formatted exactly as yyyy-MM-dd HH:mm:ss in the
        // default locale.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(category("Work").getDate()));
        assertEquals(date, text(first, R.id.icl_tv_DateTime));
    }

    @Test
    public void filterKeepsNamesStartingWithTextIgnoringCaseAndResetClearsIt() {
        startApp(false);
        // The filter is a case-insensitive prefix match: "f" keeps Friends and Family, and "o"
        // keeps only Other, not Home, even though Home contains an o.
        type(R.id.amfl_et_names_servcice, "f");
        assertEquals(Arrays.asList("Friends", "Family"), names());
        assertEquals("2", text(R.id.amfl_tv_info_data));
        type(R.id.amfl_et_names_servcice, "o");
        assertEquals(Arrays.asList("Other"), names());
        click(R.id.amfl_ib_reset);
        assertEquals("", text(R.id.amfl_et_names_servcice));
        assertEquals(Arrays.asList(Z_TO_A), names());
    }

    @Test
    public void headerButtonsToggleSortAndShowArrow() {
        startApp(false);
        // Saved behind the screen's back, so reopenList is needed before they appear. Their dates
        // are the smallest and the largest of the ten rows, which are numbered 0 to 9.
        db().saveCategory(new Category(0, "Oldest", 1000L, 0));
        db().saveCategory(new Category(0, "Newest", 4102444800000L, 0));
        reopenList();
        assertEquals("Category" + DOWN, text(R.id.lvhg_btn_Category));
        // A click on the active header flips it to ascending, so Family comes first and Work last.
        click(R.id.lvhg_btn_Category);
        assertEquals("Family", names().get(0));
        assertEquals("Work", names().get(9));
        assertEquals("Category" + UP, text(R.id.lvhg_btn_Category));
        // Only the header of the active sort carries an arrow.
        assertEquals("Date and time", text(R.id.lvhg_btn_DateTime));
        click(R.id.lvhg_btn_Category);
        assertEquals("Work", names().get(0));
        assertEquals("Category" + DOWN, text(R.id.lvhg_btn_Category));
        // Switching to the date column starts descending, so the newest date comes first.
        click(R.id.lvhg_btn_DateTime);
        assertEquals("Newest", names().get(0));
        assertEquals("Oldest", names().get(9));
        assertEquals("Date and time" + DOWN, text(R.id.lvhg_btn_DateTime));
        assertEquals("Category", text(R.id.lvhg_btn_Category));
        click(R.id.lvhg_btn_DateTime);
        assertEquals("Oldest", names().get(0));
        assertEquals("Newest", names().get(9));
        assertEquals("Date and time" + UP, text(R.id.lvhg_btn_DateTime));
    }

    @Test
    public void filterSortAndPositionComeBackWhenListIsReopened() {
        startApp(false);
        // Adds 30 categories, "Shop 10" to "Shop 39", with dates 1010 to 1039.
        for (int i = 10; i < 40; i++) {
            db().saveCategory(new Category(0, "Shop " + i, 1000L + i, 0));
        }
        reopenList();
        // "s" matches Shopping and the 30 Shop names, 31 rows in all.
        type(R.id.amfl_et_names_servcice, "s");
        click(R.id.lvhg_btn_Category);
        list().setSelection(12);
        idle();
        assertEquals(12, list().getFirstVisiblePosition());
        reopenList();
        assertTrue("s".equalsIgnoreCase(text(R.id.amfl_et_names_servcice)));
        assertEquals(31, names().size());
        // Ascending by name, "Shop 10" sorts before "Shopping" because the space after "Shop" is
        // lower than "p".
        assertEquals("Shop 10", names().get(0));
        assertEquals("Category" + UP, text(R.id.lvhg_btn_Category));
        // Filter text, sort direction and scroll position all survive leaving and reopening the
        // list.
        assertEquals(12, list().getFirstVisiblePosition());
    }

    @Test
    public void fabOpensEmptyFormAndSaveStoresNewCategory() {
        startApp(false);
        click(R.id.amfl_fab_button);
        assertTrue(screen() instanceof CategoryDetailsFragment);
        assertEquals("", text(R.id.amfgd_et_name));
        type(R.id.amfgd_et_name, "Garden");
        click(R.id.amfgd_btn_save);
        assertNotNull(category("Garden"));
        assertTrue(screen() instanceof CategoryListFragment);
        assertTrue(names().contains("Garden"));
        // The count rises from 8 to 9.
        assertEquals("9", text(R.id.amfl_tv_info_data));
    }

    @Test
    public void saveWithEmptyNameWarnsIncompleteData() {
        startApp(false);
        click(R.id.amfl_fab_button);
        click(R.id.amfgd_btn_save);
        // latestAlert is also the failure message, so a failing run shows what the alert said.
        assertTrue(latestAlert(), latestAlert().startsWith("Warning|Incomplete data"));
        assertTrue(screen() instanceof CategoryDetailsFragment);
        // The form stays open and nothing is stored.
        assertEquals(8, db().listCategories(new String[]{"00", "00"}).size());
    }

    @Test
    public void saveWithExistingNameWarnsAndStoresNothing() {
        startApp(false);
        click(R.id.amfl_fab_button);
        type(R.id.amfgd_et_name, "Home");
        click(R.id.amfgd_btn_save);
        // "Home" exists from the first run, so the form refuses the name before anything is
        // stored.
        assertTrue(latestAlert(), latestAlert().contains("The specified name already exists"));
        assertTrue(screen() instanceof CategoryDetailsFragment);
        assertEquals(8, db().listCategories(new String[]{"00", "00"}).size());
    }

    @Test
    public void tapOrLongPressEditOpensFilledForm() {
        startApp(false);
        list().performItemClick(row(1), 1, 0);
        idle();
        assertTrue(screen() instanceof CategoryDetailsFragment);
        assertEquals("Work", text(R.id.amfgd_et_name));
        // Goes back to the list before the long press, as row() needs the list on screen.
        navigate(R.id.nav_categories);
        // Position 2 is Travel, the second name in the Z to A order.
        assertEquals("Category 'Travel'", longPress(2, 0));
        assertTrue(screen() instanceof CategoryDetailsFragment);
        assertEquals("Travel", text(R.id.amfgd_et_name));
    }

    @Test
    public void editedNameIsStoredAndListed() {
        startApp(false);
        // The id is read before renaming so the same row can be fetched after it.
        long id = category("Travel").getId();
        list().performItemClick(row(2), 2, 0);
        idle();
        type(R.id.amfgd_et_name, "Trips");
        click(R.id.amfgd_btn_save);
        // Renaming updates the same row in place: the id is kept, the old name is gone and the
        // count stays 8.
        assertEquals("Trips", db().getCategory(id).getName());
        assertNull(category("Travel"));
        assertTrue(screen() instanceof CategoryListFragment);
        assertTrue(names().contains("Trips"));
        assertEquals("8", text(R.id.amfl_tv_info_data));
    }

    @Test
    public void deleteAsksAndRemovesCategory() {
        startApp(false);
        longPress(2, 1);
        assertEquals("Delete Category 'Travel'", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickDialog(OK);
        assertNull(category("Travel"));
        // Only Travel disappears; the others keep their order.
        assertEquals(Arrays.asList("Work", "Shopping", "Restaurants", "Other", "Home", "Friends", "Family"), names());
    }

    @Test
    public void deleteOfCategoryWithPlacesAsksAgainAndRemovesItsPlaces() {
        startApp(false);
        Category travel = category("Travel");
        long place = addPlace(travel, "Airport");
        longPress(2, 1);
        // A category that has places gets a different confirmation title, and confirming also
        // removes its places.
        assertEquals("Delete Category 'Travel' and all saved places", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickDialog(OK);
        assertNull(category("Travel"));
        assertNull(db().getMyPlace(place));
        assertEquals(7, names().size());
    }

    // ---- rules ----

    @Test
    public void daoSortAndFilterCodes() {
        startApp(false);
        // Empties the table first. This works because the first-run categories have no places,
        // since a category with places cannot be deleted on its own.
        for (Category c : db().listCategories(new String[]{"00", "00"})) {
            db().deleteCategory(c);
        }
        // Inserted as b, a, c with dates 3000, 2000 and 1000, so name order and date order differ.
        long b = db().saveCategory(new Category(0, "b", 3000L, 0));
        long a = db().saveCategory(new Category(0, "a", 2000L, 0));
        long c = db().saveCategory(new Category(0, "c", 1000L, 0));
        // The first code picks the sort: "01" is name ascending (a, b, c), "02" name descending
        // (c, b, a) and "03" date ascending (c, a, b). "00" and "04" both give b, a, c, which is
        // date descending and also insertion order, so this data cannot tell those two apart.
        assertEquals(Arrays.asList(b, a, c), ids(db().listCategories(new String[]{"00", "00"})));
        assertEquals(Arrays.asList(a, b, c), ids(db().listCategories(new String[]{"01", "00"})));
        assertEquals(Arrays.asList(c, b, a), ids(db().listCategories(new String[]{"02", "00"})));
        assertEquals(Arrays.asList(c, a, b), ids(db().listCategories(new String[]{"03", "00"})));
        assertEquals(Arrays.asList(b, a, c), ids(db().listCategories(new String[]{"04", "00"})));
        // The second code picks a filter whose value is the third element: "01" matches the id as
        // a string and "02" matches the name.
        assertEquals(Arrays.asList(a), ids(db().listCategories(new String[]{"00", "01", String.valueOf(a)})));
        assertEquals(Arrays.asList(c), ids(db().listCategories(new String[]{"00", "02", "c"})));
        // Lookup by name is case-sensitive: "C" does not find "c".
        assertNull(db().getCategoryByName("C"));
    }

    private static List<Long> ids(List<Category> categories) {
        List<Long> ids = new ArrayList<>();
        for (Category c : categories) {
            ids.add(c.getId());
        }
        return ids;
    }

    @Test
    public void categoryNameIsUniqueInDatabaseAndEditForm() {
        startApp(false);
        try {
            // The database itself enforces unique names; saveCategory lets the
            // SQLiteConstraintException through.
            db().saveCategory(new Category(0, "Home", 1000L, 0));
            fail("duplicate name stored");
        } catch (SQLiteConstraintException expected) {
        }
        // Renaming Work to the existing Home in the form must warn and leave Work unchanged.
        list().performItemClick(row(1), 1, 0);
        idle();
        type(R.id.amfgd_et_name, "Home");
        click(R.id.amfgd_btn_save);
        assertTrue(latestAlert(), latestAlert().contains("The specified name already exists"));
        assertNotNull(category("Work"));
        assertEquals(8, db().listCategories(new String[]{"00", "00"}).size());
    }

    @Test
    public void foreignKeyKeepsCategoryWithPlacesFromBeingDeletedAlone() {
        startApp(false);
        Category home = category("Home");
        long place = addPlace(home, "Flat");
        try {
            // Deleting a category that still has places violates the foreign key and throws.
            db().deleteCategory(home);
            fail("category with places deleted");
        } catch (SQLiteConstraintException expected) {
        }
        // Through the activity's handleAction the same failure is caught and shown as a generic
        // error alert, and both the category and the place survive.
        activity.handleAction(3, home.getId(), 0, 0);
        idle();
        assertEquals("Error|An internal error occurred. Please try again.", latestAlert());
        assertNotNull(category("Home"));
        assertNotNull(db().getMyPlace(place));
    }
}
