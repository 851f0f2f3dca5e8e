/*
 * Shows the stored places as a filterable, sortable list and reports taps, context-menu choices
 * and the floating button to the owning screen as handler messages. onCreateView calls bindViews,
 * which finds the views, adds a header row and calls setupListeners; that restores the saved
 * filter, mode, scroll position and sort code, wires the controls, then runs reloadPlaces and
 * refreshList for the first fill. reloadPlaces rebuilds placeList from the database through the
 * search filter and sorts it with PlaceComparator, and refreshList puts placeList into a new
 * adapter. Each search edit and sort click repeats that pair, and onPause writes the state back to
 * preferences.
 */
package eu.valriza.tools.myplacegps;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import eu.valriza.tools.myplacegps.adapter.MyPlaceListAdapter;
import eu.valriza.tools.myplacegps.database.MyPlace;
import eu.valriza.tools.myplacegps.settings.Preferences;
import eu.valriza.tools.myplacegps.tools.AppUtils;
import eu.valriza.tools.myplacegps.tools.TMApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Because the list has a header row, every list position is one more than the index of the same
 * place in placeList; getPlaceAt subtracts that offset.
 */
public class MyPlacesListFragment extends Fragment {

    private TMApplication app;
    /**
     * Holds copies of the places that pass the filter, in the current sort order; the adapter is
     * built directly on this list.
     */
    private ArrayList<MyPlace> placeList = new ArrayList<MyPlace>();
    private String searchText = "";
    /**
     * Sort code: 01/02 by name, 03/04 by date, 05/06 by info text, as PlaceComparator reads it.
     */
    private String sortOrder = "01";
    /**
     * First visible list position to restore; values of zero or less leave the list unscrolled,
     * and sort clicks set it to -1.
     */
    private int scrollPosition = -1;
    /**
     * True while setupListeners is running, so the text watcher ignores edits made before setup
     * ends.
     */
    private boolean initializing = false;
    private String searchMode = "02";
    private ListView placeListView = null;
    private EditText searchInput = null;
    private ImageButton resetButton = null;
    private TextView infoText = null;
    private Button searchButton = null;
    private Button sortNameButton = null;
    private Button sortCategoryButton = null;
    private Button sortDateButton = null;
    private FloatingActionButton fabButton = null;
    private MyPlaceListAdapter adapter = null;

    Preferences settings = null;

    private Handler handler;
    /**
     * Orders places by the sort code. Each code sets result with its own test, so an unknown code
     * leaves 0 and keeps the input order. Odd codes reverse the natural order, e.g. with 01 the
     * names "alpha" and "beta" compare negative, negated to positive, so "beta" sorts first.
     */
    public class PlaceComparator implements Comparator {
        Locale locale   = null;
        String order    = "01";
        /**
         * Reset for every pair, so equal dates compare as 0.
         */
        int result      = 0;

        public PlaceComparator(Locale locale, String order) {
            this.locale = locale;
            this.order = order;
        }

        public int compareItems(MyPlace element1, MyPlace element2) {
            result = 0;
            if ("01".equals(order))
                result = -element1.getName().toLowerCase(locale).compareTo(element2.getName().toLowerCase(locale));

            if ("02".equals(order))
                result = element1.getName().toLowerCase(locale).compareTo(element2.getName().toLowerCase(locale));

            // 03 puts the larger date value first and 04 the smaller; equal dates leave result at
            // 0.
            if ("03".equals(order)) {
                if (element1.getDate() > element2.getDate())
                    result = -1;

                if (element1.getDate() < element2.getDate())
                    result = 1;
            }

            if ("04".equals(order)) {
                if (element1.getDate() < element2.getDate())
                    result = -1;

                if (element1.getDate() > element2.getDate())
                    result = 1;
            }

            // Codes 05 and 06 compare the lowercased info text rather than the category id.
            if ("05".equals(order))
                result = -element1.getInfo().toLowerCase(locale).compareTo(element2.getInfo().toLowerCase(locale));

            if ("06".equals(order))
                result = element1.getInfo().toLowerCase(locale).compareTo(element2.getInfo().toLowerCase(locale));

            return result;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareItems((MyPlace)lhs, (MyPlace)rhs);
        }
    }

    public MyPlacesListFragment() {

    }

    @SuppressLint("ValidFragment")
    public MyPlacesListFragment(final Handler handler) {
        this.handler  = handler;
    }

    /**
     * Sends what and object to the owner's handler. With the no-argument constructor handler stays
     * null, obtainMessage throws, and the catch drops the message.
     */
    private void postMessage( int what, Object object ) {
        try {
            Message message = handler.obtainMessage();

            message.what    = what;
            message.arg1    = 0;
            message.arg2    = 0;
            message.obj     = object;

            handler.sendMessage(message);
        }
        catch (Exception ex) {
        }
    }

    /**
     * A tap posts code 25 with the tapped place, the same code the context menu's show-on-map item
     * posts. A header tap gives a null place through getPlaceAt.
     */
    private void onPlaceClicked(AdapterView<?> parent, View view, int position, long id) {
        try {
            postMessage(25, getPlaceAt(position));
        }
        catch (Exception ex) {
        }
    }

    /**
     * Called again on every refreshList, replacing both listeners on the same list.
     */
    private void attachListListeners(ListView list) {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than idle means the list is moving. The button's own methods
                // are called for the moving and the idle state.
                if(scrollState != SCROLL_STATE_IDLE)
                {
                    if( fabButton.isShown() )
                        fabButton.hide();
                }
                else
                    fabButton.show();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                try {
                    onPlaceClicked(parent, view, position, id);
                }
                catch( Exception ex ) {
                }
            }
        });
    }

    /**
     * Copies the matching stored places into placeList, but only when it is empty or
     * forceReloading is true; otherwise the existing entries are kept and only re-sorted. Every
     * call ends by sorting and renumbering, so a sort change still takes effect without a reload.
     */
    private void reloadPlaces(boolean forceReloading) {
        try {
            List<MyPlace> storedPlaces = app.getDatabase().listMyPlaces(new String[]{"00", "00"});
            if( storedPlaces != null ) {

                int i = 0;
                MyPlace place = null;

                // An empty list is always reloaded, so a filter that matched nothing is retried
                // even when forceReloading is false.
                if( ( placeList.size() == 0 ) || ( forceReloading == true ) ) {

                    placeList.clear();
                    Locale locale = Locale.getDefault();

                    for (i = 0; i < storedPlaces.size(); i++) {

                        try {

                            place = storedPlaces.get(i);
                            boolean matches = false;

                            // searchText is uppercased when typed, so both sides are uppercase and
                            // the prefix match ignores case: "ber" becomes "BER" and matches
                            // "Berlin". Only mode 02 reads the name; with any other mode name
                            // stays empty and no place matches a non-empty search.
                            if( ! searchText.equals("") ) {
                                String name = "";

                                if( searchMode.equals( "02" ) )
                                    name = place.getName();

                                if (name.toUpperCase(locale).startsWith(searchText))
                                    matches = true;
                            }
                            else
                                matches = true;

                            if( matches ) {

                                // Each match is stored as a new MyPlace built from the stored
                                // fields with 0L as the last argument, so setSortOrder below
                                // changes only the copy.
                                placeList.add( new MyPlace(
                                        place.getId(),
                                        place.getCategoryId(),
                                        place.getName(),
                                        place.getDate(),
                                        place.getLatitude(),
                                        place.getLongitude(),
                                        place.getInfo(),
                                        0L) );
                            }
                        }
                        catch( Exception ex ) {
                        }
                    }
                }

                // Sorting
                final Locale locale = new Locale("pl", "PL");

                // The comparator lowercases names and info with this fixed Polish locale, while
                // filtering uses the device default locale.
                Collections.sort(placeList, new PlaceComparator(locale, sortOrder));

                for( i = 0; i < placeList.size(); i++ ) {

                    place = placeList.get(i);
                    // Sort numbers start at 1, so after sorting, placeList index i carries sort
                    // order i + 1.
                    place.setSortOrder( i + 1 );
                }
            }
        }
        catch( Exception ex ) {
        }
    }

    /**
     * Builds a new adapter over the same placeList on each call, so the list always shows the
     * current contents and order, then updates the count label and the sort-button labels.
     */
    private void refreshList() {
        try {
            adapter = new MyPlaceListAdapter( getActivity().getApplicationContext(), R.layout.item_my_place_list, placeList );

            placeListView.setAdapter(adapter);
            attachListListeners(placeListView);

            infoText.setText("" + AppUtils.intToString(placeList.size()));

            // The restored position is applied only when there are rows and it is above 0; after a
            // sort click it is -1, so no restored position is applied.
            if( placeList.size() > 0 ) {
                if( scrollPosition > 0 )
                    placeListView.setSelection(scrollPosition);
            }

            updateSortLabels();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Both the search button and the input hint show the mode's label; for any mode other than 02
     * they are set to an empty string.
     */
    private void updateSearchHint() {
        String hint = "";

        if( searchMode.equals( "02" ) )
            hint = getResources().getString(R.string.s_my_places);

        searchButton.setText(hint);
        searchInput.setHint(hint);
    }

    /**
     * First resets all three labels, then appends an arrow to the button of the active code: down
     * for 01, 03 and 05, up for 02, 04 and 06. It also stores the sort code, so every refresh
     * persists it.
     */
    private void updateSortLabels() {
        sortNameButton.setText ( getResources().getString(R.string.s_my_places) );
        sortCategoryButton.setText ( getResources().getString(R.string.s_category) );
        sortDateButton.setText ( getResources().getString(R.string.s_date_time) );

        if( sortOrder.equals( "01" ) )
            sortNameButton.setText ( getResources().getString(R.string.s_my_places) + getResources().getString(R.string.d_array_down) );

        if( sortOrder.equals( "02" ) )
            sortNameButton.setText ( getResources().getString(R.string.s_my_places) + getResources().getString(R.string.d_array_up) );

        if( sortOrder.equals( "05" ) )
            sortCategoryButton.setText ( getResources().getString(R.string.s_category) + getResources().getString(R.string.d_array_down) );

        if( sortOrder.equals( "06" ) )
            sortCategoryButton.setText ( getResources().getString(R.string.s_category) + getResources().getString(R.string.d_array_up) );

        if( sortOrder.equals( "03" ) )
            sortDateButton.setText ( getResources().getString(R.string.s_date_time) + getResources().getString(R.string.d_array_down) );

        if( sortOrder.equals( "04" ) )
            sortDateButton.setText ( getResources().getString(R.string.s_date_time) + getResources().getString(R.string.d_array_up) );

        settings.putString(Preferences.myPlaceListMainSortType, sortOrder );
    }

    /**
     * Takes a list position, not a placeList index. Position 0 is the header and gives index -1;
     * that and any index past the end throw, are caught, and return null.
     */
    public MyPlace getPlaceAt(int position) {
        MyPlace result = null;

        try {
            result = placeList.get(position - 1);
        }
        catch (Exception ex) {
        }

        return result;
    }

    protected void savePreferences() {
        Preferences prefs = new Preferences(getActivity().getApplicationContext());

        prefs.putString(Preferences.myPlaceListFilterValue, this.searchText );
        prefs.putString(Preferences.myPlaceListFilterMainType, this.searchMode );
        // The first visible position counts the header row, matching the positions that
        // setSelection takes on restore.
        prefs.putInt(Preferences.myPlaceListPosition, this.placeListView.getFirstVisiblePosition() );
        prefs.putString(Preferences.myPlaceListMainSortType, this.sortOrder );
    }

    /**
     * The header is added before setupListeners runs refreshList, so it is in place before the
     * list gets its first adapter.
     */
    protected void bindViews(View view, Bundle savedInstanceState) {
        View header = null;

        try {

            app = (TMApplication) getActivity().getApplication();
            settings = new Preferences(getActivity().getApplicationContext());

            placeListView = (ListView) view.findViewById(R.id.amfmp_lv_my_place_list);

            searchInput = (EditText) view.findViewById(R.id.amfmp_et_names_servcice);
            infoText = (TextView) view.findViewById(R.id.amfmp_tv_info_data);
            searchButton = (Button) view.findViewById(R.id.amfmp_btn_search_by_data);

            header = View.inflate(getActivity(), R.layout.item_my_place_header, null);
            placeListView.addHeaderView(header, null, false);

            resetButton = (ImageButton) view.findViewById(R.id.amfmp_ib_reset);

            sortNameButton = (Button) view.findViewById(R.id.lvmp_btn_Name);
            sortCategoryButton = (Button) view.findViewById(R.id.lvmp_btn_Category);
            sortDateButton = (Button) view.findViewById(R.id.lvmp_btn_DateTime);

            fabButton = (FloatingActionButton) view.findViewById(R.id.amfmp_fab_button);

            setupListeners();

            registerForContextMenu(placeListView);
        }
        catch (Exception ex) {
        }
    }

    protected void loadPreferences() {
        Preferences prefs = new Preferences(getActivity().getApplicationContext());

        searchText = prefs.getString(Preferences.myPlaceListFilterValue, "");
        searchMode = prefs.getString(Preferences.myPlaceListFilterMainType, "");
        // The scroll position is read only here at setup; later refreshes reuse this value until a
        // sort click resets it.
        scrollPosition = prefs.getInt(Preferences.myPlaceListPosition);

        sortOrder = prefs.getString(Preferences.myPlaceListMainSortType, "01" );
    }

    /**
     * Must run after bindViews has found the views. The catch covers the whole body, so a failure
     * in any step skips the rest, including the first fill and clearing initializing.
     */
    protected void setupListeners() {
        try {

            loadPreferences();

            initializing = true;

            // The watcher is added after this line, and initializing is still true, so restoring
            // the text does not trigger a reload.
            searchInput.setText(searchText);

            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    try {
                        if (initializing)
                            return;

                        // Stores the uppercase form so reloadPlaces can compare it directly
                        // against uppercased names.
                        searchText = searchInput.getText().toString();

                        Locale locale = Locale.getDefault();
                        searchText = searchText.toUpperCase(locale);

                        reloadPlaces(true);
                        refreshList();
                    }
                    catch (Exception ex) {
                    }
                }
            });

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchMode = "02";

                    reloadPlaces(true);
                    refreshList();

                    updateSearchHint();
                }
            });

            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the text fires the watcher, which reloads with an empty filter that
                    // matches every place.
                    searchInput.setText("");
                }
            });

            sortNameButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    scrollPosition = -1;

                    // Clicking the active name sort toggles between 01 and 02; coming from any
                    // other sort it starts at 01. The category and date buttons below do the same
                    // with 05/06 and 03/04, e.g. 03 goes to 04, then back to 03.
                    if( (sortOrder.equals( "01" ) ) || (sortOrder.equals( "02" ) ) ) {
                        if (sortOrder.equals("01"))
                            sortOrder = "02";
                        else
                            sortOrder = "01";

                    }
                    else
                        sortOrder = "01";

                    // The forced reload reads the places from the database again, then sorts them
                    // by the new code.
                    reloadPlaces( true );
                    refreshList();
                }
            });

            sortCategoryButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    scrollPosition = -1;

                    if( (sortOrder.equals( "05" ) ) || (sortOrder.equals( "06" ) ) ) {
                        if (sortOrder.equals("05"))
                            sortOrder = "06";
                        else
                            sortOrder = "05";

                    }
                    else
                        sortOrder = "05";

                    reloadPlaces( true );
                    refreshList();
                }
            });

            sortDateButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    scrollPosition = -1;

                    if( (sortOrder.equals( "03" ) ) || (sortOrder.equals( "04" ) ) ) {
                        if (sortOrder.equals("03"))
                            sortOrder = "04";
                        else
                            sortOrder = "03";

                    }
                    else
                        sortOrder = "03";

                    reloadPlaces( true );
                    refreshList();
                }
            });

            fabButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    postMessage( 23, null );
                }
            });

            attachListListeners(placeListView);

            // The first fill does not force a reload, so a list that already holds places is only
            // re-sorted.
            reloadPlaces( false );
            refreshList();

            updateSearchHint();

            initializing = false;
        }
        catch (Exception ex) {

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Menu item ids 1, 2 and 10 are the ones onCreateContextMenu adds; they post codes 26, 22 and
     * 25 with the pressed place. Any other id goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;

        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Uses the same header-adjusted lookup as a tap. If the position has no place, place is
            // null and is posted as it is.
            MyPlace place = getPlaceAt(info.position);

            switch (item.getItemId()) {
                case 1: {

                    postMessage( 26, place );
                    result = true;
                    break;
                }

                case 2: {

                    postMessage( 22, place );
                    result = true;
                    break;
                }

                case 10: {

                    postMessage( 25, place );
                    result = true;
                    break;
                }

                default: {
                    result = super.onContextItemSelected(item);
                    break;
                }
            }
        }
        catch (Exception ex) {
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        try {

            // If the pressed row has no place, getName throws before any item is added; the catch
            // then leaves the menu without items or title.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            String name = getResources().getString(R.string.s_my_places);
            name += " '" + getPlaceAt(info.position).getName() + "'";

            menu.add(0, 1, 0, getResources().getString(R.string.d_edit));
            menu.add(0, 2, 0, getResources().getString(R.string.d_delete));
            menu.add(0, 10, 0, getResources().getString(R.string.s_show_on_map));

            menu.setHeaderTitle(name);
        }
        catch (Exception ex) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_places_list, container, false);

        bindViews(view, savedInstanceState);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        savePreferences();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }
}
