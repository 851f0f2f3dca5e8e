/*
 * Wraps the app's default SharedPreferences: a set of static key names, a resetDefaults method
 * that seeds or resets values under those keys, and typed get and put helpers. Every method
 * fetches the default preferences again through the stored context and swallows any exception. The
 * int, long and float setters only write keys that already exist and the getters return 0 for a
 * missing key, so resetDefaults(false) has to run before they are relied on; the string setter
 * writes unconditionally.
 */
package eu.valriza.tools.myplacegps.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import eu.valriza.tools.myplacegps.tools.AppUtils;
import eu.valriza.tools.myplacegps.tools.TimeUtils;

public class Preferences
{

    /**
     * Refreshed at the start of every public method; putIfNeeded reads it, so putIfNeeded must
     * only run after resetDefaults has set it.
     */
    private Context context;
    private SharedPreferences preferences;

    /**
     * Seeded with "#" when missing and never reset by resetDefaults(true).
     */
    public static String prefLanguageList = "pref_d_lp_language_list";

    /**
     * These nine keys are only seeded when absent and never reset by resetDefaults(true);
     * rateFirstInstall and adFirstInstall start at the current time, the three string keys with
     * empty text and the rest with 0.
     */
    public static String downloadLevel = "dl";
    public static String dataDate = "dd";
    public static String dataVersion = "dv";
    public static String rateFirstInstall = "rfi";
    public static String rateLastShow = "rls";
    public static String rateAnsweredTime = "rlc";
    public static String adFirstInstall = "aafi";
    public static String adLastShow = "aals";
    public static String mainLastLaunch = "rlc2";

    /**
     * Seeded with 0 when missing; its putIfNeeded call sits inside the overwriteExisting false
     * branch, so a reset never touches it.
     */
    public static String admobLastShow = "admob_ls";

    /**
     * Every key from here down starts with non_pref_, is seeded when missing and is reset by
     * resetDefaults(true) when present.
     */
    public static String iFragmentActual = "non_pref_i_fragment_actual";
    public static String iFragmentLast = "non_pref_i_fragment_last";
    public static String iFragmentMode = "non_pref_i_fragment_mode";
    public static String iFragmentIdChild = "non_pref_i_fragment_id_child";
    public static String iFragmentIdParent = "non_pref_i_fragment_id_parent";
    public static String listPosition = "non_pref_list_pos";

    public static String categoryDetailsTmpName = "non_pref_s_fragment_category_details_tmp_name";
    public static String categoryDetailsTmpId = "non_pref_s_fragment_category_details_tmp_id";

    public static String myPlaceDetailsTmpName = "non_pref_s_fragment_myplace_details_tmp_name";
    public static String myPlaceDetailsTmpId = "non_pref_s_fragment_myplace_details_tmp_id";
    public static String myPlaceDetailsTmpCaId = "non_pref_s_fragment_myplace_details_tmp_ca_id";
    public static String myPlaceDetailsTmpLatitude = "non_pref_s_fragment_myplace_details_tmp_latitude";
    public static String myPlaceDetailsTmpLongitude = "non_pref_s_fragment_myplace_details_tmp_longitude";

    public static String categoryListFilterMainType = "non_pref_fragm_category_list_filter_main_type";
    public static String categoryListFilterValue = "non_pref_fragm_category_list_filter_value";
    public static String categoryListPosition = "non_pref_fragm_category_list_position";
    public static String categoryListMainSortType = "non_pref_fragm_category_list_main_sort_type";

    public static String myPlaceListFilterMainType = "non_pref_fragm_my_place_list_filter_main_type";
    public static String myPlaceListFilterValue = "non_pref_fragm_my_place_list_filter_value";
    public static String myPlaceListPosition = "non_pref_fragm_my_place_list_position";
    public static String myPlaceListMainSortType = "non_pref_fragm_my_place_list_main_sort_type";

    public static String detailsCode = "non_pref_fragm_details_code";

    public static String mapTypeMode = "non_pref_fragment_map_type_mode";
    public static String mapLatitude = "non_pref_s_fragment_map_latitude";
    public static String mapLongitude = "non_pref_s_fragment_map_longitude";
    public static String mapZoom = "non_pref_s_fragment_map_zoom";
    public static String mapMapType = "non_pref_fragment_map_map_type";

    public Preferences(Context context)
    {
        this.context = context;
    }

    /**
     * Selects which editor method putIfNeeded uses and how it parses the string value.
     */
    public enum ValueType
    {A_STR, B_INT, C_BOOL, D_LONG, E_FLOAT}


    // Writes the value when the key is absent (overwriteExisting == false) or when it is present (overwriteExisting == true)
    private void putIfNeeded(android.content.SharedPreferences.Editor editor, String preferenceName, String preferenceValue, ValueType valueType, boolean overwriteExisting)
    {
        // Writes only when the key's presence matches the flag: with false a stored key is kept,
        // with true a missing key is not created; for example, mapZoom absent with the flag true
        // means no write.
        if (!preferences.contains(preferenceName) && !overwriteExisting || preferences.contains(preferenceName) && overwriteExisting)
        {
            // The string is parsed per type, so a value like "abc" with B_INT throws
            // NumberFormatException, which resetDefaults catches, skipping every later key and the
            // commit.
            if (valueType == ValueType.A_STR) editor.putString(preferenceName, preferenceValue);
            else if (valueType == ValueType.B_INT) editor.putInt(preferenceName, Integer.parseInt(preferenceValue));
            else if (valueType == ValueType.C_BOOL) editor.putBoolean(preferenceName, Boolean.parseBoolean(preferenceValue));
            else if (valueType == ValueType.D_LONG) editor.putLong(preferenceName, Long.parseLong(preferenceValue));
            else if (valueType == ValueType.E_FLOAT) editor.putFloat(preferenceName, Float.parseFloat(preferenceValue));
        }
    }


    /**
     * With overwriteExisting false, seeds every key that is not stored yet and keeps saved values. With
     * true, resets the screen-state keys to these defaults, but only those already stored;
     * install, rating and download keys are left alone.
     */
    public void resetDefaults(boolean overwriteExisting)
    {
        try
        {
            // Fetched here because putIfNeeded reads the field to check which keys exist.
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();

            if (!overwriteExisting)
            {
                putIfNeeded(editor, Preferences.prefLanguageList, "#", Preferences.ValueType.A_STR, false);

                putIfNeeded(editor, Preferences.downloadLevel, "", Preferences.ValueType.A_STR, false);
                putIfNeeded(editor, Preferences.dataDate, "", Preferences.ValueType.A_STR, false);
                putIfNeeded(editor, Preferences.dataVersion, "", Preferences.ValueType.A_STR, false);
                putIfNeeded(editor, Preferences.rateFirstInstall, AppUtils.longToString(TimeUtils.nowMillis()), Preferences.ValueType.D_LONG, false);
                putIfNeeded(editor, Preferences.rateLastShow, "0", Preferences.ValueType.D_LONG, false);
                putIfNeeded(editor, Preferences.rateAnsweredTime, "0", Preferences.ValueType.D_LONG, false);
                putIfNeeded(editor, Preferences.adFirstInstall, AppUtils.longToString(TimeUtils.nowMillis()), Preferences.ValueType.D_LONG, false);
                putIfNeeded(editor, Preferences.mainLastLaunch, "0", Preferences.ValueType.D_LONG, false);
                putIfNeeded(editor, Preferences.adLastShow, "0", Preferences.ValueType.D_LONG, false);

                // overwriteExisting is always false here, as this line only runs inside the false
                // branch.
                putIfNeeded(editor, Preferences.admobLastShow, "0", Preferences.ValueType.D_LONG, overwriteExisting);
            }

            // From here each key is seeded or reset according to the flag; on a reset only keys
            // already stored are rewritten.
            putIfNeeded(editor, Preferences.listPosition, "0", Preferences.ValueType.B_INT, overwriteExisting);

            putIfNeeded(editor, Preferences.iFragmentActual, "0", Preferences.ValueType.B_INT, overwriteExisting);
            putIfNeeded(editor, Preferences.iFragmentLast, "0", Preferences.ValueType.B_INT, overwriteExisting);
            putIfNeeded(editor, Preferences.iFragmentMode, "0", Preferences.ValueType.B_INT, overwriteExisting);
            putIfNeeded(editor, Preferences.iFragmentIdChild, "0", Preferences.ValueType.D_LONG, overwriteExisting);
            putIfNeeded(editor, Preferences.iFragmentIdParent, "0", Preferences.ValueType.D_LONG, overwriteExisting);

            putIfNeeded(editor, Preferences.categoryDetailsTmpName, "", Preferences.ValueType.A_STR, overwriteExisting);
            putIfNeeded(editor, Preferences.categoryDetailsTmpId, "0", Preferences.ValueType.D_LONG, overwriteExisting);

            putIfNeeded(editor, Preferences.myPlaceDetailsTmpName, "", Preferences.ValueType.A_STR, overwriteExisting);
            putIfNeeded(editor, Preferences.myPlaceDetailsTmpId, "0", Preferences.ValueType.D_LONG, overwriteExisting);
            putIfNeeded(editor, Preferences.myPlaceDetailsTmpCaId, "0", Preferences.ValueType.D_LONG, overwriteExisting);
            putIfNeeded(editor, Preferences.myPlaceDetailsTmpLatitude, "", Preferences.ValueType.A_STR, overwriteExisting);
            putIfNeeded(editor, Preferences.myPlaceDetailsTmpLongitude, "", Preferences.ValueType.A_STR, overwriteExisting);

            putIfNeeded(editor, Preferences.categoryListFilterMainType, "02", Preferences.ValueType.A_STR, overwriteExisting);
            putIfNeeded(editor, Preferences.categoryListFilterValue, "", Preferences.ValueType.A_STR, overwriteExisting);
            // The category list position defaults to -1, no saved position.
            putIfNeeded(editor, Preferences.categoryListPosition, "-1", Preferences.ValueType.B_INT, overwriteExisting);
            putIfNeeded(editor, Preferences.categoryListMainSortType, "01", Preferences.ValueType.A_STR, overwriteExisting);

            putIfNeeded(editor, Preferences.myPlaceListFilterMainType, "02", Preferences.ValueType.A_STR, overwriteExisting);
            putIfNeeded(editor, Preferences.myPlaceListFilterValue, "", Preferences.ValueType.A_STR, overwriteExisting);
            putIfNeeded(editor, Preferences.myPlaceListPosition, "-1", Preferences.ValueType.B_INT, overwriteExisting);
            putIfNeeded(editor, Preferences.myPlaceListMainSortType, "01", Preferences.ValueType.A_STR, overwriteExisting);

            putIfNeeded(editor, Preferences.detailsCode, "", Preferences.ValueType.A_STR, overwriteExisting);

            putIfNeeded(editor, Preferences.mapTypeMode, "0", Preferences.ValueType.B_INT, overwriteExisting);
            // Map coordinates are kept as strings, while the zoom is a float and the map type an
            // int.
            putIfNeeded(editor, Preferences.mapLatitude, "0", Preferences.ValueType.A_STR, overwriteExisting);
            putIfNeeded(editor, Preferences.mapLongitude, "0", Preferences.ValueType.A_STR, overwriteExisting);
            // Float.parseFloat turns "14" into 14.0f.
            putIfNeeded(editor, Preferences.mapZoom, "14", Preferences.ValueType.E_FLOAT, overwriteExisting);
            putIfNeeded(editor, Preferences.mapMapType, "3", Preferences.ValueType.B_INT, overwriteExisting);

            // commit writes synchronously and all edits above land together; an exception before
            // it drops every edit made in this call.
            editor.commit();
        }
        catch (Exception e)
        {
        }
    }


    /**
     * Writes even when the key is new, unlike the int, long and float setters.
     */
    public void putString(String name, String value)
    {
        try
        {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(name, value);
            editor.commit();
        }
        catch (Exception e)
        {}
    }


    /**
     * Returns an empty string when the key is missing or reading fails, not defaultValue; a key
     * holding another type throws ClassCastException, which is caught with the same result.
     */
    public String getString(String name, String defaultValue)
    {
        String value = "";

        try
        {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(name)) value = preferences.getString(name, defaultValue);
        }
        catch (Exception e)
        {}

        return value;
    }


    /**
     * Does nothing for a key that is not stored yet, so a new int key must first be seeded, for
     * example by resetDefaults(false).
     */
    public void putInt(String name, int value)
    {
        try
        {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(name))
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(name, value);
                editor.commit();
            }
        }
        catch (Exception e)
        {}
    }


    /**
     * Returns 0 for a missing key, and also when the stored value is not an int, since the
     * ClassCastException is caught.
     */
    public int getInt(String preferenceString)
    {
        int value = 0;

        try
        {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(preferenceString)) value = preferences.getInt(preferenceString, 0);
        }
        catch (Exception e)
        {}

        return value;
    }


    /**
     * Same rule as putInt: an absent key is never created.
     */
    public void putLong(String preferenceName, long preferenceValue)
    {
        try
        {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(preferenceName))
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(preferenceName, preferenceValue);
                editor.commit();
            }
        }
        catch (Exception e)
        {}
    }


    /**
     * 0 for a missing key or a non-long value; rateLastShow, seeded from "0", reads back as 0L.
     */
    public long getLong(String preferenceString)
    {
        long value = 0;

        try
        {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(preferenceString)) value = preferences.getLong(preferenceString, 0);
        }
        catch (Exception e)
        {}

        return value;
    }


    /**
     * Only updates an existing key; mapZoom, seeded as 14.0f, can be changed this way.
     */
    public void putFloat(String name, float value)
    {
        try
        {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(name))
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putFloat(name, value);
                editor.commit();
            }
        }
        catch (Exception e)
        {}
    }


    /**
     * Returns 0f for a missing or non-float value; after seeding, mapZoom reads 14.0f.
     */
    public float getFloat(String preferenceString)
    {
        float value = 0;

        try
        {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(preferenceString)) value = preferences.getFloat(preferenceString, 0);
        }
        catch (Exception e)
        {}

        return value;
    }


}
