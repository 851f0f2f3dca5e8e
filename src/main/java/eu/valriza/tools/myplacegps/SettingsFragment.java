/*
 * Runs the settings screen from the preferences resource and keeps each list and text preference's
 * summary equal to its current value. onCreate loads the resource, attaches click messages and
 * view or mail intents to the info entries, restores the language value, fills the summaries and
 * registers for preference changes; onDestroy unregisters. A change to the language key posts
 * message 100 to the owner's handler to request a restart, and other changes only refresh that
 * key's summary. A click on the description entry posts message 101.
 */
package eu.valriza.tools.myplacegps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import eu.valriza.tools.myplacegps.settings.Preferences;
import eu.valriza.tools.myplacegps.tools.AppUtils;
import eu.valriza.tools.myplacegps.tools.LocaleHelper;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Intent launchIntent;

    private boolean changesEnabled = true;
    /**
     * Set when a restart is requested and not read in this class.
     */
    private boolean reloadRequested = false;

    private SharedPreferences prefs;

    /**
     * Set on the first language change and not cleared in this class, so later language changes in
     * the same fragment only update the summary.
     */
    private boolean updating = false;

    ListPreference languageListPref;

    Preference descriptionPref;
    Preference websitePref;
    Preference emailPref;
    Preference ratePref;
    Preference morePref;
    Preference privacyPref;

    Preferences settings = null;

    private Handler handler;

    public SettingsFragment() {
    }

    @SuppressLint("ValidFragment")
    public SettingsFragment(final Handler handler) {
        this.handler  = handler;
    }

    private void requestRestart() {
        try {
            reloadRequested = true;
            postMessage( 100 );
        }
        catch (Exception ex) {
        }
    }

    /**
     * Unlike the list fragment's version, this has no catch; with a null handler the exception
     * goes to the caller.
     */
    private void postMessage( int what ) {
        Message message = handler.obtainMessage();

        message.what    = what;
        message.arg1    = 0;
        message.arg2    = 0;

        handler.sendMessage(message);
    }

    /**
     * Recurses into categories so nested preferences are reached. Each leaf is looked up again by
     * its key, so a leaf with no key gets no summary change.
     */
    private void updateSummary( SharedPreferences sharedPreferences, Preference pref ) {
        if (pref instanceof PreferenceCategory) {
            PreferenceCategory category = (PreferenceCategory) pref;

            for (int i = 0; i < category.getPreferenceCount(); ++i) {

                Preference preference = category.getPreference(i);
                updateSummary(prefs, preference);
            }
        }
        else {
            updateSummaryForKey( prefs, pref.getKey() );
        }
    }

    // The summary reflects the preference's current value
    private void updateSummaryForKey( SharedPreferences sharedPreferences, String key ) {
        Preference pref = findPreference(key);

        // A list preference shows its entry text, not its stored value; other preference types are
        // left unchanged.
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;

            pref.setSummary(listPref.getEntry());
        }

        if (pref instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) pref;

            pref.setSummary(editTextPref.getText());
        }
    }

    /**
     * Falls back to the first entry value when no language is stored, so the list always has a
     * selection.
     */
    private void restoreListPreference() {
        languageListPref.setValue(prefs.getString( Preferences.prefLanguageList,
                languageListPref.getEntryValues()[0].toString()
        ));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            LocaleHelper.resolveLanguage( getActivity(), "MyPreferences onCreate");

            launchIntent = getActivity().getIntent();

            // load the xml preferences resource
            addPreferencesFromResource(R.xml.preferences);

            settings = new Preferences( getActivity() );
            prefs = PreferenceManager.getDefaultSharedPreferences( getActivity() );

            //-----------------
            // List of languages
            //-----------------
            languageListPref = (ListPreference) findPreference( Preferences.prefLanguageList );

            // Returning true accepts every choice, so each new value is saved and reaches
            // onSharedPreferenceChanged.
            languageListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });

            //-----------------
            // Description
            //-----------------
            descriptionPref = getPreferenceManager().findPreference("pref_o_ps_description");
            if (descriptionPref != null)
            {
                descriptionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        postMessage( 101 );

                        return true;
                    }
                });
            }

            //----------------
            // WWW
            //----------------
            websitePref = getPreferenceManager().findPreference("pref_o_ps_www");
            // Each link entry gets its intent only when AppUtils returns one; without it the entry
            // has no intent to launch.
            if (websitePref != null)
            {
                Intent tmpIntent = AppUtils.buildViewIntent( getActivity(), getResources().getString(R.string.tf_www_company_full) );
                if (tmpIntent != null)
                    websitePref.setIntent(tmpIntent);
            }

            //----------------
            // Support
            //----------------
            emailPref = getPreferenceManager().findPreference("pref_o_ps_email");
            if (emailPref != null) {

                String messageContent = "";
                Intent tmpIntent = AppUtils.buildMailIntent( getActivity(), getResources().getString(R.string.tf_email), AppUtils.getPackageNameVariant( getActivity(), false ), messageContent );
                if (tmpIntent != null)
                    emailPref.setIntent(tmpIntent);
            }

            //-------------------
            // Rate application
            //-------------------
            ratePref = getPreferenceManager().findPreference("pref_o_ps_rate");
            if( ratePref != null )
            {
                Intent tmpIntent = AppUtils.buildViewIntent( getActivity(), getResources().getString(R.string.tf_www_market) + AppUtils.getPackageNameVariant( getActivity(), false ) );
                // If no intent is built from the market address, the store's web address with the
                // same package name is tried next.
                if(tmpIntent == null)
                    tmpIntent = AppUtils.buildViewIntent( getActivity(), getResources().getString(R.string.tf_www_play_google_com) + AppUtils.getPackageNameVariant( getActivity(), false ) );

                if (tmpIntent != null)
                    ratePref.setIntent(tmpIntent);
            }

            //----------------------
            // More
            //----------------------
            morePref = getPreferenceManager().findPreference("pref_o_ps_more");
            if( morePref != null )
            {
                Intent tmpIntent = AppUtils.buildViewIntent( getActivity(), getResources().getString(R.string.tf_www_cygnus_software) );
                if (tmpIntent != null)
                    morePref.setIntent(tmpIntent);
            }

            //-----------------------
            // Privacy
            //-----------------------
            privacyPref = getPreferenceManager().findPreference("pref_o_ps_privacy_policy");
            if( privacyPref != null )
            {
                Intent tmpIntent = AppUtils.buildViewIntent( getActivity(), getResources().getString(R.string.tf_www_privacy_policy) );
                if (tmpIntent != null)
                    privacyPref.setIntent(tmpIntent);
            }

            // Runs before the summaries are filled, so the language summary shows the restored
            // entry.
            restoreListPreference();

            // setup initial preference summaries
            int count = getPreferenceScreen().getPreferenceCount();
            Preference pref;

            for (int i = 0; i < count; ++i) {

                pref = getPreferenceScreen().getPreference(i);
                updateSummary(prefs, pref);
            }

            // Registered last, so the summary and value setup above does not trigger change
            // callbacks; onDestroy removes this same listener.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
        catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key ) {
        Preference pref = null;

        try {

            pref = findPreference(key);
            // Keys with no matching preference on this screen are ignored.
            if (pref != null) {
                if ( key.equals( Preferences.prefLanguageList) && !updating ) {

                    // Language
                    updating = true;
                    requestRestart();
                }
                else {

                    // Update summary with the value which has been selected
                    updateSummaryForKey(prefs, key);
                }
            }
        }
        catch (Exception ex) {
        }
    }
}
