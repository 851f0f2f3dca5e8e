/*
 * Shows one saved place's name, category and coordinates in an editable form, checks the input,
 * and saves it to the app database. The working values live in name, latitudeText, longitudeText
 * and categoryId. Text watchers and the category spinner listener keep them current, and they are
 * written to Preferences on pause and read back when the form opens outside edit mode.
 * onCreateView calls bindViews and then initialize, which loads the place and calls fillForm to
 * fill the spinner and text fields. Results go to the host through the handler: message 21 after a
 * save attempt that passes the checks, and 24 from the map button.
 */
package eu.valriza.tools.myplacegps;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import eu.valriza.tools.myplacegps.database.Category;
import eu.valriza.tools.myplacegps.database.MyPlace;
import eu.valriza.tools.myplacegps.settings.Preferences;
import eu.valriza.tools.myplacegps.tools.AppUtils;
import eu.valriza.tools.myplacegps.tools.PlaceDbHelper;
import eu.valriza.tools.myplacegps.tools.SpinnerHelper;
import eu.valriza.tools.myplacegps.tools.TMApplication;
import eu.valriza.tools.myplacegps.tools.TimeUtils;

import java.util.List;
import java.util.Locale;

public class PlaceDetailsFragment extends Fragment {
    /**
     * Copies the chosen spinner item's id into categoryId, so validateInput and savePlace see the
     * user's category. The array must be in the spinner's position order, which holds because it
     * is built from categoryAdapter.getItems().
     */
    public class CategorySelectListener implements AdapterView.OnItemSelectedListener {

        SpinnerHelper.SpinnerItem[] categories;

        public CategorySelectListener(SpinnerHelper.SpinnerItem[] categories) {
            this.categories = categories;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only the category spinner may change categoryId, even if this listener were attached
            // elsewhere.
            if (parent == categorySpinner) {
                categoryId =  AppUtils.toInt(categories[position].getId());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public TextView titleView;

    private TMApplication application;
    private EditText nameField;
    private Spinner categorySpinner;
    private EditText longitudeField;
    private EditText latitudeField;
    private Button saveButton;
    private Button addFromMapButton;

    private SpinnerHelper categoryAdapter;

    public boolean editMode;
    /**
     * Coordinates passed in by the host; in initialize they replace latitudeText and longitudeText
     * whenever they are non-null.
     */
    public LatLng location = null;
    /**
     * Zero means a new place; savePlace replaces it with the positive id returned by saveMyPlace,
     * and restoreFormState can replace it with the stored one.
     */
    public long placeId = 0;
    public Handler handler;

    // form data to preserve between activations
    private String name = "";
    private String latitudeText = "";
    private String longitudeText = "";
    private long categoryId = 0;

    /**
     * Stored record for placeId, reloaded by loadPlace; null for a new place or when the lookup
     * throws.
     */
    MyPlace place = null;

    public PlaceDetailsFragment() {
    }

    /**
     * The no-argument constructor leaves handler null, so sendMessage then throws inside its try
     * block and sends nothing.
     */
    @SuppressLint("ValidFragment")
    public PlaceDetailsFragment(Handler handler, boolean editMode, long placeId, LatLng location) {
        this.editMode = editMode;
        this.placeId = placeId;
        this.handler = handler;
        this.location = location;
    }

    /**
     * Reloads place, then rebuilds the spinner. For a new place a placeholder with id "0" comes
     * first, so every category shifts down one position. For example, 3 categories give 4 items,
     * with category i at position i + 1. For an existing place there is no placeholder and the
     * list holds only the categories.
     */
    private void populateCategories() {
        int offset = 0;
        int itemCount = 0;

        loadPlace();

        List<Category> list = application.getDatabase().listCategories(new String[]{"00", "00"});
        if (placeId == 0)
            itemCount = 1 + list.size();
        else
            itemCount = list.size();

        categoryAdapter = new SpinnerHelper(getActivity(), categorySpinner, itemCount);
        if (placeId == 0) {
            categoryAdapter.setItem(0, "0", getResources().getString(R.string.d_select_from_the_list));
            offset = 1;
        } else {
            offset = 0;
        }
        for (int i = 0; i < list.size(); i++) {
            Category category = list.get(i);
            categoryAdapter.setItem(offset + i, AppUtils.longToString(category.getId()), category.getName());
        }

        // A fresh form has categoryId 0, which matches the placeholder's id "0".
        if (placeId == 0) {
            categoryAdapter.selectById(categoryId);
        } else {
            // The user's current choice wins over the stored category; id 0 is the last resort.
            if (categoryId > 0) {
                categoryAdapter.selectById(categoryId);
            } else if (place != null) {
                categoryAdapter.selectById(place.getCategoryId());
            } else {
                categoryAdapter.selectById(0L);
            }
        }
        // The listener is attached only after the items and the selection are in place.
        categorySpinner.setOnItemSelectedListener(new CategorySelectListener(categoryAdapter.getItems()));
    }

    /**
     * Returns -1 when validation or the name check fails, 0 when nothing changed, and otherwise
     * the result of saveMyPlace. A coordinate counts as changed whenever its text differs from
     * doubleToString of the stored value, even if both parse to the same number.
     */
    public long savePlace(long placeId) {
        long id = -1;
        if (validateInput()) {
            // Reloads the record so the comparison below runs against the stored values, not an
            // older copy.
            loadPlace();
            if (checkNameUnique()) {
                boolean modified = false;
                if (place != null) {
                    // compare fields
                    if (!name.equals(place.getName())) {
                        place.setName(name);
                        modified = true;
                    }
                    if (categoryId != place.getCategoryId()) {
                        place.setCategoryId(categoryId);
                        modified = true;
                    }
                    if (!latitudeText.equals(AppUtils.doubleToString(place.getLatitude()).toString())) {
                        place.setLatitude(AppUtils.toDouble(latitudeText));
                        modified = true;
                    }
                    if (!longitudeText.equals(AppUtils.doubleToString(place.getLongitude()).toString())) {
                        place.setLongitude(AppUtils.toDouble(longitudeText));
                        modified = true;
                    }
                } else {
                    long currentTime = TimeUtils.nowMillis();
                    // A new place gets id 0, the current time, the parsed coordinates, an empty
                    // string and 0 for the last fields.
                    place = new MyPlace(0,
                            categoryId,
                            name,
                            currentTime,
                            AppUtils.toDouble(latitudeText), AppUtils.toDouble(longitudeText), "", 0);
                    modified = true;
                }
                if (modified) {
                    id = application.getDatabase().saveMyPlace(place);
                    LatLng loc = null;
                    // Only a positive id is taken as a saved record: it becomes placeId, so later
                    // loadPlace calls find it, and its coordinates go with the message.
                    if (id > 0) {
                        this.placeId = id;
                        loc = new LatLng(place.getLatitude(), place.getLongitude());
                    }
                    // Refreshes the form variables from the saved place and persists them, so a
                    // reopened form shows what was stored.
                    copyPlaceToFields();
                    saveFormState();
                    sendMessage(21, loc);
                } else {
                    id = 0;
                    // Nothing differed from the stored record: the host still gets message 21, but
                    // with no location, and the method returns 0.
                    sendMessage(21, null);
                }
            }
        }
        return id;
    }

    protected void loadPlace() {
        try {
            // Cleared first so a zero placeId or a failed lookup leaves no stale record;
            // exceptions are ignored.
            place = null;
            if (placeId > 0) {
                place = PlaceDbHelper.findPlaceById(application, placeId);
            }
        } catch (Exception e) {
        }
    }

    public void sendMessage(int messageId, LatLng location) {
        try {
            Message message = handler.obtainMessage();
            message.what = messageId;
            message.arg1 = 0;
            message.arg2 = 0;
            // obj carries the coordinates for the host and may be null; any exception, such as a
            // null handler, drops the message.
            message.obj = location;
            handler.sendMessage(message);
        } catch (Exception e) {
        }
    }

    /**
     * Type 1 means incomplete data, 2 means the place cannot be edited, and 3 means invalid data
     * followed by value. Any other type leaves the message empty. field is appended after ". ".
     */
    public void showValidationError(int type, final String field, String value) {
        String msg = "";
        if (type == 1) {
            msg = getResources().getString(R.string.d_incomplete_data);
        }
        if (type == 2) {
            msg = getResources().getString(R.string.d_you_can_not_edit);
        }
        if (type == 3) {
            msg = getResources().getString(R.string.d_invalid_data) + " " + value;
        }
        AppUtils.showAlert(getActivity(), getResources().getString(R.string.d_warning), msg + ". " + field);
    }

    /**
     * In edit mode, copyPlaceToFields runs before loadPlace and reads whatever place already
     * holds. On a new fragment that is null, so the form variables are cleared and fillForm later
     * takes every value from the stored record. Outside edit mode, restoreFormState brings back
     * the last saved form, including its placeId, which replaces the argument. In both modes a
     * non-null location overrides the coordinates.
     */
    protected void initialize(long placeId, boolean editMode) {
        try {
            this.placeId = placeId;
            this.editMode = editMode;
            if (this.editMode) {
                copyPlaceToFields();
                if (location != null) {
                    latitudeText = AppUtils.doubleToString(location.latitude);
                    longitudeText = AppUtils.doubleToString(location.longitude);
                }
                saveFormState();
            } else {
                restoreFormState();
                if (location != null) {
                    latitudeText = AppUtils.doubleToString(location.latitude);
                    longitudeText = AppUtils.doubleToString(location.longitude);
                }
            }
            // Must follow the placeId restore so the record matches the restored id; fillForm
            // needs it.
            loadPlace();
            fillForm();
        } catch (Exception e) {
        }
    }

    /**
     * Setting up views, not loading data; every failure is ignored.
     */
    protected void bindViews(View view) {
        try {
            titleView = (TextView) view.findViewById(R.id.amfmp_tv_title);
            String title = getResources().getString(R.string.d_details) + "(" + getResources().getString(R.string.s_my_place) + ")";
            titleView.setText(title);

            // name
            nameField = (EditText) view.findViewById(R.id.amfmp_et_name);
            // Each text field is capped at 50 characters. Its watcher copies the text into the
            // matching form variable after every change, including setText calls from fillForm.
            nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            nameField.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    name = nameField.getText().toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

            // latitude
            latitudeField = (EditText) view.findViewById(R.id.amfmp_et_latitude);
            latitudeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            latitudeField.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    latitudeText = latitudeField.getText().toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

            // longitude
            longitudeField = (EditText) view.findViewById(R.id.amfmp_et_longitude);
            longitudeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            longitudeField.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    longitudeText = longitudeField.getText().toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

            categorySpinner = (Spinner) view.findViewById(R.id.amfmp_sp_category);

            addFromMapButton = (Button) view.findViewById(R.id.amfmp_add_from_map);
            // Sends message 24 with the stored place's coordinates when a record is loaded, even
            // if the text fields were edited. Otherwise it sends the typed coordinates only when
            // both are non-empty. A parse failure leaves the location null.
            addFromMapButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    LatLng loc = null;
                    if (place != null) {
                        try {
                            loc = new LatLng(place.getLatitude(), place.getLongitude());
                        } catch (Exception ex) {
                        }
                    } else {
                        try {
                            if (!latitudeText.equals("") && !longitudeText.equals(""))
                                loc = new LatLng(
                                        AppUtils.toDouble(latitudeText),
                                        AppUtils.toDouble(longitudeText));
                        } catch (Exception ex) {
                        }
                    }
                    sendMessage(24, loc);
                }
            });

            saveButton = (Button) view.findViewById(R.id.amfmp_btn_save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The returned id is ignored; problems are shown as alerts, and success or no
                    // change goes to the host as message 21.
                    savePlace(placeId);
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * For each text field, the form variable is shown only when it is non-empty and differs from
     * the stored value; otherwise the stored value is shown. For example, with a stored latitude
     * L, latitudeText "" shows doubleToString(L), while a different typed value such as "46.1"
     * stays in the field.
     */
    protected void fillForm() {
        try {
            populateCategories();
            if (place != null) {
                if (name.equals("") || name.equals(place.getName().toString())) {
                    nameField.setText(place.getName().toString());
                } else {
                    nameField.setText(name);
                }
                if (latitudeText.equals("") || latitudeText.equals(AppUtils.doubleToString(place.getLatitude()).toString())) {
                    latitudeField.setText(AppUtils.doubleToString(place.getLatitude()).toString());
                } else {
                    latitudeField.setText(latitudeText);
                }
                if (longitudeText.equals("") || longitudeText.equals(AppUtils.doubleToString(place.getLongitude()).toString())) {
                    longitudeField.setText(AppUtils.doubleToString(place.getLongitude()).toString());
                } else {
                    longitudeField.setText(longitudeText);
                }
            } else {
                nameField.setText(name);
                latitudeField.setText(latitudeText);
                longitudeField.setText(longitudeText);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks the name, category, latitude and longitude in that order and stops at the first
     * failure, so at most one alert appears. Name and coordinates are read from the views, not the
     * form variables. Only emptiness is checked, not the number format.
     */
    public boolean validateInput() {
        boolean ok = true;

        // check name
        if (nameField.getText().toString().equals("")) {
            ok = false;
            showValidationError(1, getResources().getString(R.string.s_my_place), nameField.getText().toString());
        } else {
            // Fails when the spinner shows the placeholder or no category was picked through the
            // listener.
            if ((AppUtils.toLong(categoryAdapter.getSelectedId()) == 0) || (categoryId == 0)) {
                ok = false;
                showValidationError(1, getResources().getString(R.string.s_category), categoryAdapter.getSelectedText());
            } else {
                if (latitudeField.getText().toString().equals("")) {
                    ok = false;
                    showValidationError(1, getResources().getString(R.string.s_latitude), latitudeField.getText().toString());
                } else {
                    if (longitudeField.getText().toString().equals("")) {
                        ok = false;
                        showValidationError(1, getResources().getString(R.string.s_longitude), longitudeField.getText().toString());
                    }
                }
            }
        }
        return ok;
    }

    /**
     * A new place is rejected whenever findPlaceByName returns a record. An existing place is
     * rejected only when the typed name differs from its own name after upper-casing in the
     * default locale, so changing only the case of its own name passes.
     */
    public boolean checkNameUnique() {
        boolean ok = true;
        Locale locale = Locale.getDefault();
        MyPlace existingPlace = PlaceDbHelper.findPlaceByName(application, nameField.getText().toString());
        if ((existingPlace != null) && (this.place == null)) {
            ok = false;
            showValidationError(2, getResources().getString(R.string.d_the_specified_name_already_exists), nameField.getText().toString());
        } else {
            if ((existingPlace != null) && (this.place != null)) {
                if (!nameField.getText().toString().toUpperCase(locale).equals(this.place.getName().toString().toUpperCase(locale))) {
                    ok = false;
                    showValidationError(2, getResources().getString(R.string.d_the_specified_name_already_exists), nameField.getText().toString());
                }
            }
        }
        return ok;
    }

    /**
     * With no record, resets the form variables to an empty form with category 0.
     */
    protected void copyPlaceToFields() {
        if (place != null) {
            name = place.getName();
            categoryId = place.getCategoryId();
            latitudeText = AppUtils.doubleToString(place.getLatitude());
            longitudeText = AppUtils.doubleToString(place.getLongitude());
        } else {
            name = "";
            categoryId = 0;
            latitudeText = "";
            longitudeText = "";
        }
    }

    /**
     * Writes the form variables and placeId; getActivity() must be non-null, so this can only run
     * while attached.
     */
    protected void saveFormState() {
        Preferences prefs = new Preferences(getActivity().getApplicationContext());
        prefs.putString(Preferences.myPlaceDetailsTmpName, name);
        prefs.putLong(Preferences.myPlaceDetailsTmpId, placeId);
        prefs.putLong(Preferences.myPlaceDetailsTmpCaId, categoryId);
        prefs.putString(Preferences.myPlaceDetailsTmpLatitude, latitudeText);
        prefs.putString(Preferences.myPlaceDetailsTmpLongitude, longitudeText);
    }

    protected void restoreFormState() {
        Preferences prefs = new Preferences(getActivity().getApplicationContext());
        name = prefs.getString(Preferences.myPlaceDetailsTmpName, "");
        placeId = prefs.getLong(Preferences.myPlaceDetailsTmpId);
        categoryId = prefs.getLong(Preferences.myPlaceDetailsTmpCaId);
        latitudeText = prefs.getString(Preferences.myPlaceDetailsTmpLatitude, "");
        longitudeText = prefs.getString(Preferences.myPlaceDetailsTmpLongitude, "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * application must be set before bindViews and initialize, because loadPlace and
     * populateCategories read it. bindViews comes first because fillForm writes into the views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_place_details, container, false);

        application = (TMApplication) getActivity().getApplication();
        bindViews(view);
        initialize(placeId, editMode);

        return view;
    }

    /**
     * Persists the current form so a later open outside edit mode can restore it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveFormState();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
