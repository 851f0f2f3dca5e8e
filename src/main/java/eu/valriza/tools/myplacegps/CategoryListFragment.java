/*
 * Shows the category list from the app database, filtered by a name prefix and sorted by one of
 * four modes chosen with the header buttons. onCreateView calls bindViews, which finds the widgets
 * and calls initViews. initViews restores the filter, search mode, scroll position and sort mode
 * from Preferences, attaches the listeners, then loads and shows the list. Each filter or sort
 * change rebuilds categories and recreates the adapter. Taps, the context menu and the floating
 * button do no editing here; they post messages 10, 12 and 13 to the handler, with the chosen
 * Category as obj for 10 and 12.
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

import eu.valriza.tools.myplacegps.adapter.CategoryListAdapter;
import eu.valriza.tools.myplacegps.database.Category;
import eu.valriza.tools.myplacegps.settings.Preferences;
import eu.valriza.tools.myplacegps.tools.AppUtils;
import eu.valriza.tools.myplacegps.tools.TMApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CategoryListFragment extends Fragment {
    /**
     * Holds copies of the database rows, numbered from 1 by loadCategories. Index = list position
     * - 1, because the header row takes position 0.
     */
    private ArrayList<Category> categories = new ArrayList<Category>();
    private String filterText = "";
    /**
     * "01" and "02" sort by name descending and ascending; "03" and "04" sort by date descending
     * and ascending.
     */
    private String sortMode = "01"; //C-
    /**
     * Restored scroll position; set to -1 after a sort change so the list starts at the top.
     */
    private int selectedPosition = -1;
    /**
     * True during initViews so that restoring the search text does not trigger the watcher's
     * reload.
     */
    private boolean updating = false;
    /**
     * Only "02" matches against names. Any other value gives an empty match text, so a non-empty
     * filter then hides every row.
     */
    private String searchMode = "02";
    private ListView categoryList = null;
    private EditText searchEdit = null;
    private ImageButton clearButton = null;
    private TextView infoText = null;
    private Button searchButton = null;
    private Button categoryButton = null;
    private Button dateButton = null;
    private FloatingActionButton fab = null;
    private CategoryListAdapter adapter = null;
    private TMApplication app;
    Preferences settings = null;
    private Handler handler;

    public CategoryListFragment() {}

    @SuppressLint("ValidFragment")
    public CategoryListFragment(Handler handler){
        this.handler = handler ;
    }

    /**
     * Any failure, including a null handler after the no-argument constructor, is swallowed and
     * nothing is posted.
     */
    private void sendToHandler(int what, Object obj){
        //Send message to the handler

        try{
            Message message = handler.obtainMessage();
            message.what = what;
            message.arg1 = 0;
            message.arg2 = 0;
            message.obj = obj;
            handler.sendMessage(message);
        }
        catch (Exception ex) { }
    }

    private void onCategoryClicked(AdapterView<?> parent, View view, int position, long id)
    {
        //List item clicked

        try
        {
            // May be null, for example for the header row, and is posted as null in that case.
            Category category = getCategory(position);

            sendToHandler(10, category);
        }
        catch (Exception ex){ }
    }

    private void setupListeners(ListView list)
    {
        //Setup listeners

        //Scroll listener
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The button follows the scroll state: shown when scrolling stops, and hidden only
                // while it is shown.
                if (scrollState==SCROLL_STATE_IDLE) {
                    // Shows the button whenever scrolling stops and hides it while the list moves.
                    fab.show();
                } else {
                    if(fab.isShown()) {
                        fab.hide();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        //Click listener
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    onCategoryClicked(parent, view, position, id);
                }
                catch (Exception ex) { }
            }
        });
    }

    private void loadCategories(boolean clear)
    {
        //Load categories (with filter enabled)
        int d;
        String matchText;
        boolean insert;

        try
        {
            //get database
            List<Category> dbcats = app.getDatabase().listCategories(new String[]{"00","00"});
            // A null result leaves the current list untouched.
            if(dbcats != null) {
                // The list is rebuilt only when it is empty or clear is true; otherwise the
                // existing rows are just re-sorted and renumbered.
                if ((categories.size() == 0) || (clear == true)) {
                    categories.clear();
                    Locale locale = Locale.getDefault();
                    for (d = 0; d < dbcats.size(); d++) {
                        try {
                            Category category = dbcats.get(d);
                            //Filter?
                            if (filterText.equals("") == false) {
                                insert = false;
                                if (searchMode.equals("02")) {
                                    matchText = category.getName();
                                } else {
                                    matchText = "";
                                }
                                // filterText was upper-cased when typed, so this is a
                                // case-insensitive prefix test. Example: filter "HO" keeps "Home"
                                // and "hotel" but not "Shop".
                                if (matchText.toUpperCase(locale).startsWith(filterText)) {
                                    insert = true;
                                }
                            } else {
                                insert = true;
                            }
                            if (insert == true) {
                                // Stores a copy whose last constructor argument is 0; positions
                                // are assigned after sorting.
                                categories.add(new Category(category.getId(), category.getName(), category.getDate(), 0L));
                            }
                        } catch (Exception ex) { }
                    }
                }
                //Sort
                Locale currentLocale = new Locale("pl", "PL");
                // Name sorting lower-cases with a fixed Polish locale, independent of the device
                // locale.
                CategoryComparator categoryComparator = new CategoryComparator(currentLocale, sortMode);
                Collections.sort(categories, categoryComparator);
                //Number the positions
                for(d=0; d< categories.size(); d++){
                    // 1-based, so each row's position matches its ListView position below the
                    // header.
                    categories.get(d).setPosition(d + 1);
                }
            }
        }
        catch (Exception ex) { }
    }


    private void refreshList()
    {
        //Refresh list

        try{
            // A new adapter is built on every refresh, and setupListeners attaches the listeners
            // again.
            adapter = new CategoryListAdapter(getActivity().getApplicationContext(), R.layout.item_category_list, categories);
            categoryList.setAdapter(adapter);
            setupListeners(categoryList);
            //Info
            infoText.setText("" + AppUtils.intToString(categories.size()));
            //Selected
            if(categories.size() > 0){
                // Only a positive saved position is restored; 0 or -1 leaves the list at the top.
                if(selectedPosition > 0){
                    categoryList.setSelection(selectedPosition);
                }
            }
            // Also writes sortMode to settings, so the chosen sort persists even without onPause.
            updateSortButtons();
        } catch (Exception ex){
        }
    }

    private void updateSearchHint()
    {
        String hint = "";
        // Any mode other than "02" leaves the hint and button text empty.
        if(searchMode.equals("02")){ hint =  getResources().getString(R.string.s_category); }
        //Set text field hint
        searchButton.setText(hint);
        searchEdit.setHint(hint);
    }

    private void updateSortButtons()
    {
        //Update sort buttons
        categoryButton.setText(getResources().getString(R.string.s_category));
        dateButton.setText(getResources().getString(R.string.s_date_time));
        // Only the active column gets an arrow suffix; both labels were reset just above.
        if(sortMode.equals("01")){ categoryButton.setText(getResources().getString(R.string.s_category) + getResources().getString(R.string.d_array_down)); } //C-
        if(sortMode.equals("02")){ categoryButton.setText(getResources().getString(R.string.s_category) + getResources().getString(R.string.d_array_up)); } //C+
        if(sortMode.equals("03")){ dateButton.setText(getResources().getString(R.string.s_date_time) + getResources().getString(R.string.d_array_down)); } //T-
        if(sortMode.equals("04")){ dateButton.setText(getResources().getString(R.string.s_date_time) + getResources().getString(R.string.d_array_up)); } //T+
        settings.putString(Preferences.categoryListMainSortType, sortMode);
    }

    public Category getCategory(int position)
    {
        Category category = null;
        try{
            // Example: position 1 gives index 0, and the header's position 0 gives index -1, whose
            // exception is caught so null is returned.
            category = categories.get(position-1);
        } catch(Exception ex){ }
        return category;
    }

    protected void saveState()
    {
        //Save state

        Preferences preferences = new Preferences(getActivity().getApplicationContext());
        //Filter
        preferences.putString(Preferences.categoryListFilterValue, filterText);
        preferences.putString(Preferences.categoryListFilterMainType, searchMode);
        //Position
        int aScrollPosition = categoryList.getFirstVisiblePosition();
        preferences.putInt(Preferences.categoryListPosition, aScrollPosition);
        //Sort
        preferences.putString(Preferences.categoryListMainSortType, sortMode);
    }

    protected void bindViews(View view, Bundle savedInstanceState)
    {
        //Bind views
        try {
            app = ((TMApplication) getActivity().getApplication());
            settings = new Preferences(getActivity().getApplicationContext());
            //Widgets
            categoryList = (ListView) view.findViewById(R.id.amfl_lv_categories_list);
            searchEdit = (EditText) view.findViewById(R.id.amfl_et_names_servcice);
            infoText = (TextView) view.findViewById(R.id.amfl_tv_info_data);
            searchButton = (Button) view.findViewById(R.id.amfl_btn_search_by_data);
            View header = View.inflate(getActivity(), R.layout.item_category_header, null);
            // Not selectable, and it shifts every row's position up by one.
            categoryList.addHeaderView(header, null, false);
            clearButton = (ImageButton) view.findViewById(R.id.amfl_ib_reset);
            categoryButton = (Button) view.findViewById(R.id.lvhg_btn_Category);
            dateButton = (Button) view.findViewById(R.id.lvhg_btn_DateTime);
            fab = (FloatingActionButton) view.findViewById(R.id.amfl_fab_button);
            // Must run after every widget has been found, because it writes to all of them.
            initViews();
            registerForContextMenu(categoryList);
        }
        catch (Exception ex) { }
    }

    protected void restoreState()
    {
        //Restore state

        Preferences preferences = new Preferences(getActivity().getApplicationContext());
        //Filter
        filterText = preferences.getString(Preferences.categoryListFilterValue, "");
        // Defaults to "", which matches nothing when a filter is set; the search button resets it
        // to "02".
        searchMode = preferences.getString(Preferences.categoryListFilterMainType, "");
        //Position
        selectedPosition = preferences.getInt(Preferences.categoryListPosition);
        //Sort
        sortMode = preferences.getString(Preferences.categoryListMainSortType, "01"); //C-
    }

    protected void initViews()
    {
        //Init views

        try{
            restoreState();
            // Guards the searchEdit.setText below so the watcher skips it.
            updating = true;
            //Set values
            searchEdit.setText(filterText);
            //Set listeners
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void afterTextChanged(Editable s) {
                    try{
                        if(updating == false){
                            String text = searchEdit.getText().toString();
                            //Filter
                            Locale locale = Locale.getDefault();
                            // Stored upper-cased, so the value saved by saveState is also
                            // upper-case.
                            filterText = text.toUpperCase(locale);
                            loadCategories(true); // true-force filter
                            refreshList();
                        }
                    } catch (Exception ex) { }
                }
            });
            //Search by category
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMode = "02";
                    loadCategories(true);
                    refreshList();
                    updateSearchHint();
                }
            });
            //Reset
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires the watcher, which reloads with an empty filter.
                    searchEdit.setText("");
                }
            });
            //Sort-CATEGORY
            categoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = -1;
                    if((sortMode.equals("01")) || (sortMode.equals("02")))  //C-,C+
                    {
                        // Toggles "01" and "02"; from a date mode the first press always selects
                        // "01". Example: "03" goes to "01", then "01" goes to "02".
                        if(sortMode.equals("01")){sortMode="02";} else {sortMode="01";} //C-,C+
                    } else { sortMode = "01"; } //C-
                    loadCategories(true);
                    refreshList();
                }
            });
            //Sort-TIME
            dateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = -1;
                    if((sortMode.equals("03")) || (sortMode.equals("04")))  //T-,T+
                    {
                        // Toggles "03" and "04"; from a name mode the first press always selects
                        // "03".
                        if(sortMode.equals("03")){sortMode="04";} else {sortMode="03";} //T-,T+
                    } else { sortMode = "03"; }
                    loadCategories(true);
                    refreshList();
                }
            });
            //Create category
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Create category
                    sendToHandler(13, null);
                }
            });


            //Options
            setupListeners(categoryList);

            //Load data
            loadCategories(false);
            //Refresh
            refreshList();
            //Hints
            updateSearchHint();
            // From here on, typing in the search field reloads the list.
            updating = false;
        } catch (Exception ex) { }
    }

    /**
     * Item ids for the context menu built in onCreateContextMenu and handled in
     * onContextItemSelected.
     */
    protected final static int _EDIT = 1;
    protected final static int _DELETE = 2;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        //Context
        boolean handled = false;
        try{
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // A ListView position with the header counted, which getCategory converts to an index.
            int position = info.position;
            Category category = getCategory(position);
            switch (item.getItemId()){
                case _EDIT:{
                    handled = true;
                    sendToHandler(10, category);
                }break;
                case _DELETE:{
                    handled = true;
                    sendToHandler(12, category);
                }break;
                default:{
                    // Other ids go to the default handling.
                    handled = super.onContextItemSelected(item);
                }
            }
        } catch (Exception ex) { }
        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        try{
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            String header = getResources().getString(R.string.s_category);
            // Throws for a null category, which skips adding the menu items below.
            String name = getCategory(info.position).getName();
            menu.add(0, _EDIT, 0, getResources().getString(R.string.d_edit));
            menu.add(0, _DELETE, 0, getResources().getString(R.string.d_delete));
            menu.setHeaderTitle(header + " '" + name + "'");
        } catch (Exception ex) { }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //Create view

        View view = inflater.inflate(R.layout.fragment_categories_list, container, false);
        bindViews(view, savedInstanceState);
        return view;
    }

    @Override
    public void onPause()
    {
        //Paused

        super.onPause();
        //Save state
        saveState();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * The result field is reset on every call, so equal names or dates give 0. An unknown sortMode
     * gives 0 for every pair, and the stable Collections.sort keeps the database order.
     */
    public class CategoryComparator implements Comparator
    { //Comparator
        Locale locale = null;
        String sortMode = "01";
        int result = 0;

        public CategoryComparator(Locale locale, String sortMode)
        {
            //Constructor
            this.locale = locale;
            this.sortMode = sortMode;
        }

        public int compareCategories(Category category1, Category category2)
        {
            //Compare
            result = 0;

            if("01".equals(sortMode)){ //C-
                // Negating compareTo reverses the ascending name order used by "02".
                result = -(category1.getName().toLowerCase(this.locale).compareTo(category2.getName().toLowerCase(this.locale)));
            }
            if("02".equals(sortMode)){ //C+
                result = category1.getName().toLowerCase(this.locale).compareTo(category2.getName().toLowerCase(this.locale));
            }
            if("03".equals(sortMode)){ //T-
                // Comparing explicitly, instead of subtracting, avoids overflowing a long date
                // difference into an int.
                if(category1.getDate() > category2.getDate()){result=-1;}
                if(category1.getDate() < category2.getDate()){result= 1;}
            }
            if("04".equals(sortMode)){ //T+
                if(category1.getDate() < category2.getDate()){result=-1;}
                if(category1.getDate() > category2.getDate()){result= 1;}
            }
            return result;
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compareCategories((Category)object1, (Category)object2);
        }
    } //Comparator
}
