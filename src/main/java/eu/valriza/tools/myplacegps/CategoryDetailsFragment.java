/*
 * Edits one category's name, or creates a new category, and writes it to the app database.
 * onCreateView sets app, binds the widgets, then calls setData, which fills name and categoryId
 * from the stored category or from a draft kept in Preferences. A text watcher copies every edit
 * into name, and onPause and each successful save write name and categoryId back to the draft. A
 * save checks that the name is non-empty and unique, writes the record, and posts message 11 to
 * the handler.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import eu.valriza.tools.myplacegps.database.Category;
import eu.valriza.tools.myplacegps.settings.Preferences;
import eu.valriza.tools.myplacegps.tools.AppUtils;
import eu.valriza.tools.myplacegps.tools.TMApplication;
import eu.valriza.tools.myplacegps.tools.TimeUtils;

import java.util.Locale;

public class CategoryDetailsFragment extends Fragment {

    /**
     * Assigned in onCreateView, so saveCategory, loadCategory and isNameUnique can only run after
     * the view has been created.
     */
    private TMApplication app;
    private Button saveButton; //save button
    private EditText nameEdit; //name edit field
    /**
     * Kept equal to the edit text by the watcher in bindViews, so saveDraft always captures
     * unsaved typing.
     */
    private String name = "";
    /**
     * Null means the screen is creating a new category; loadCategory resets it from categoryId
     * before each save.
     */
    Category category = null;
    public TextView titleView;
    public boolean isEditMode;
    /**
     * Any value of 0 or less makes loadCategory treat the screen as a new category.
     */
    public long categoryId;  //Category id
    public Handler handler;


    /**
     * The platform recreates fragments through this constructor, which leaves handler null,
     * isEditMode false and categoryId 0. With a null handler, sendToHandler catches the exception
     * and posts nothing.
     */
    public CategoryDetailsFragment() {}

    @SuppressLint("ValidFragment")
    public CategoryDetailsFragment(Handler handler, boolean isEditMode, long categoryId)
    {
        this.isEditMode = isEditMode;
        this.categoryId = categoryId;
        this.handler = handler;
    }

    /**
     * Returns -1 when validation fails, 0 when nothing changed, and otherwise the result of
     * saveCategory. currentId is not read.
     */
    public long saveCategory(long currentId)
    {
        // Stays 0 when the name is unchanged, so the caller receives 0.
        long newId = 0;
        boolean modified = false;

        //Validation
        if(validateName() == false){
            // validateName has already shown the alert, so the caller only sees -1.
            return -1; //Incorrect name
        }
        //Load current category
        loadCategory();
        //Check if name is unique
        if(isNameUnique() == false){
            return -1;
        }
        // loadCategory must run first because isNameUnique and this branch both decide between
        // edit and create from category.
        if (category != null) {
            // Unlike the uniqueness check, this comparison is case-sensitive. Renaming "home" to
            // "Home" passes isNameUnique because the upper-cased names match, and it is still
            // saved here.
            if(name.equals(category.getName()) == false){
                category.setName(name);
                modified = true;
            }
        }
        else{
            //NEW (current time)
            long currentTime = TimeUtils.nowMillis();
            category = new Category(0L,name,currentTime,0L);
            modified = true;
        }
        //Save category in database if modified
        if(modified == true){
            newId = app.getDatabase().saveCategory(category);
            // Only a positive id is adopted; any other return leaves categoryId unchanged but is
            // still returned.
            if(newId > 0){
                categoryId = newId;  //save id
            }
            //Take name from the saved category
            syncNameFromCategory();
            // Because the draft now holds the saved id, a later setData in create mode reloads
            // this record instead of starting blank.
            saveDraft();
            //Send message to category list
            sendToHandler(11);
        }
        return newId;
    }

    protected void loadCategory()
    {
        //Load category
        try{
            // Cleared first, so a non-positive id or a failed lookup leaves the screen in create
            // mode.
            category = null;
            if (categoryId > 0){
                category = app.getDatabase().getCategory(categoryId);
            }
        }catch(Exception ex){}
    }

    public void sendToHandler(int what){
        //Send message to the handler
        try{
            Message message = handler.obtainMessage();
            message.what = what;
            // Only what carries meaning; the arguments and obj are always empty here.
            message.arg1 = 0;
            message.arg2 = 0;
            message.obj = null;
            handler.sendMessage(message);
        }
        catch (Exception ex) { }
    }

        /**
         * type 1, 2 or 3 picks the message; any other value leaves it empty. The text is
         * "<message>. <field>", with value added only for 3.
         */
        public void showValidationError(int type, String field, String value)
    {
        //Show error dialog
        String msg = "";

        if (type == 1){
            msg = getResources().getString(R.string.d_incomplete_data);
        }
        if (type == 2){
            msg = getResources().getString(R.string.d_you_can_not_edit);
        }
        if (type == 3){
            msg = getResources().getString(R.string.d_invalid_data) + " " + value;
        }
        String warningTitle = getResources().getString(R.string.d_warning) ; //Warning
        // isNameUnique passes the "already exists" text as field, so its alert reads "<cannot
        // edit>. <already exists>".
        msg = msg + ". " + field;
        AppUtils.showAlert(getActivity(), warningTitle, msg);
    }
    protected void setData(long id, boolean editMode)
    {
        //Set data

        try{
            categoryId = id;
            isEditMode = editMode;
            // On the first call category is still null, so syncNameFromCategory sets name to ""
            // and saveDraft overwrites the draft with an empty name. updateNameField then shows
            // the stored name.
            if (isEditMode) {
                syncNameFromCategory();
                saveDraft();
            } else {
                //Get draft
                loadDraft();
            }
            //Load category
            loadCategory();
            //Show data
            updateNameField();
        }
        catch (Exception ex) { }
    }

    protected void bindViews(View rootView)
    {
        //Bind views

        try{
            //Widgets text views - label
            titleView = (TextView) rootView.findViewById(R.id.amfgd_tv_title);
            String aText = getResources().getString(R.string.d_details) + "(" + getResources().getString(R.string.s_category) + ")";
            titleView.setText(aText);

            //edit - name
            nameEdit = (EditText) rootView.findViewById(R.id.amfgd_et_name);
            InputFilter[] inputFilters = new InputFilter[1];
            // Caps the typed name at 50 characters.
            inputFilters[0] = new InputFilter.LengthFilter(50);
            nameEdit.setFilters(inputFilters);
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    name = nameEdit.getText().toString();
                }
            });
            //button
            saveButton = (Button)rootView.findViewById(R.id.amfgd_btn_save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The return value is ignored; failures reach the user only through the alerts
                    // shown during validation.
                    saveCategory(categoryId);
                }
            });
        }
        catch (Exception ex) { }
    }

    protected void updateNameField()
    {
        //Update name field
        try{
            if(category != null){
                //Prefer the draft name when it differs
                if((name.equals("")) || (name.equals(category.getName().toString()))){
                    nameEdit.setText(category.getName().toString());
                } else {
                    nameEdit.setText(name);
                }
            } else {
                nameEdit.setText(name);
            }
        } catch (Exception ex) {}
    }

    public boolean validateName()
    {
        //Validate name
        boolean succeed = true;
        // Only the exact empty string is rejected; a name made only of spaces passes.
        if(nameEdit.getText().toString().equals("")){
            showValidationError(1, getResources().getString(R.string.s_category), nameEdit.getText().toString()); //Incomplete data
            succeed = false;
        }
        return succeed;
    }

    public boolean isNameUnique()
    {
        //Name is unique
        boolean succeed = true;
        Category existingCategory;
        Locale locale = Locale.getDefault();
        // Only the outcome decides the result; the rules below compare names, not ids.
        existingCategory = app.getDatabase().getCategoryByName(nameEdit.getText().toString());
        if(existingCategory == null){
            //Name not taken
        }else{
            // In create mode any existing category with this name blocks the save.
            if(category == null){
                showValidationError(2, getResources().getString(R.string.d_the_specified_name_already_exists), nameEdit.getText().toString()); //You cannot edit
                succeed = false;
            }else{
                //Edit mode
                if(nameEdit.getText().toString().toUpperCase(locale).equals(category.getName().toString().toUpperCase(locale))){
                    //Edit mode - name not changed
                }else{
                    // In edit mode a match is allowed only when the typed name equals the current
                    // stored name, ignoring case under the default locale.
                    showValidationError(2, getResources().getString(R.string.d_the_specified_name_already_exists), nameEdit.getText().toString()); //You cannot edit
                    succeed = false;
                }
            }
        }
        return succeed;
    }

    protected void syncNameFromCategory() {
        if (category != null) {
            this.name = category.getName();
        } else {
            this.name = "";
        }
    }

    protected void saveDraft() {
        // Needs the fragment to be attached, since getActivity() supplies the context.
        Preferences preferences = new Preferences(getActivity().getApplicationContext());
        //Save category data draft
        preferences.putString(Preferences.categoryDetailsTmpName, name);
        preferences.putLong(Preferences.categoryDetailsTmpId, categoryId);
    }
    protected void loadDraft() {
        Preferences preferences = new Preferences(getActivity().getApplicationContext());
        //Restore category data draft
        name = preferences.getString(Preferences.categoryDetailsTmpName, "");
        categoryId = preferences.getLong(Preferences.categoryDetailsTmpId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //Create view

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_category_details, container, false);
        app = ((TMApplication) getActivity().getApplication());
        bindViews(view);
        // Must follow bindViews because updateNameField writes into nameEdit.
        setData(categoryId, isEditMode);
        return view;
    }

    @Override
    public void onPause()
    {
        //Paused
        super.onPause();
        // Persists the text typed so far, so it can be restored through loadDraft when the screen
        // next opens in create mode.
        saveDraft();
    }

    @Override
    public void onResume()
    {
        //Resume
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }
}
