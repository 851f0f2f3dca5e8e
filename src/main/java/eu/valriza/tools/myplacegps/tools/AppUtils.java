/*
 * Static helpers used across the app: network checks, building and launching view, mail and store
 * intents, number-to-text conversion, package info, toasts and dialogs, and two time-gated prompts
 * driven by Preferences. Many helpers catch every exception and fall back to a default (false,
 * null, "" or doing nothing), so callers see a failure only as that default. The two gates,
 * checkRateReminder and showMainIfDue, read timestamps from Preferences, compare them with
 * TimeUtils.nowMillis and write the new time back before acting, so a repeat call straight after
 * does not fire again.
 */
package eu.valriza.tools.myplacegps.tools;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.widget.Toast;

import java.util.List;

import eu.valriza.tools.myplacegps.MainActivity;
import eu.valriza.tools.myplacegps.R;
import eu.valriza.tools.myplacegps.settings.Preferences;

public class AppUtils {

    /**
     * Returns true when an active network exists and is either connected or reported available. It
     * returns false when there is no ConnectivityManager, when there is no active network info, or
     * when any call throws.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                result = false;
            } else {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null) {
                    result = false;
                } else {
                    if (networkInfo.isConnected()) {
                        result = true;
                    } else {
                        // A network that is available but not yet connected also counts, so this
                        // check is looser than isConnected alone.
                        if (networkInfo.isAvailable()) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    /**
     * Returns a VIEW intent carrying FLAG_ACTIVITY_NEW_TASK, which lets it start from a
     * non-activity context. It returns null when the url cannot be parsed or when no activity
     * resolves it; if the resolution step itself throws, the intent is returned unchecked.
     */
    public static Intent buildViewIntent(Context context, String url) {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (Exception e) {
            // do nothing
            return intent;
        }
        try {
            // setFlags replaces any flags already on the intent rather than adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // MATCH_DEFAULT_ONLY limits the check to activities that accept CATEGORY_DEFAULT,
            // which is what startActivity needs for an implicit intent.
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities.isEmpty()) {
                intent = null;
            }
        } catch (Exception e) {
            // do nothing
        }
        return intent;
    }

    /**
     * Builds a SENDTO intent with subject and text extras, following the same null rules as
     * buildViewIntent.
     */
    public static Intent buildMailIntent(Context context, String address, String subject, String text) {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_SENDTO);
        } catch (Exception e) {
            // do nothing
            return intent;
        }
        try {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // The address is appended as given, so "a@b" gives "mailto:a@b" and an empty address
            // gives a bare "mailto:".
            String uriText = "mailto:" + address;
            Uri uri = Uri.parse(uriText);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities.isEmpty()) {
                intent = null;
            }
        } catch (Exception e) {
            // do nothing
        }
        return intent;
    }

    /**
     * The name comes from the app_name_demo string resource.
     */
    public static String getAppName(Context context) {
        return context.getResources().getString(R.string.app_name_demo);
    }

    /**
     * Returns the Settings.Secure ANDROID_ID value, or "" if the lookup throws.
     */
    public static String getAndroidId(Context context) {
        String result = "";
        try {
            result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    /**
     * Returns the package name, with "pro" appended when pro is true: for package "x.y" it gives
     * "x.ypro". Returns "" if getPackageName throws.
     */
    public static String getPackageNameVariant(Context context, boolean pro) {
        String result = "";
        try {
            result = context.getPackageName();
            if (pro) {
                result += "pro";
            }
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    /**
     * These parsers throw NumberFormatException on text they cannot parse and do not catch it, so
     * callers must.
     */
    public static int toInt(String value) {
        return Integer.parseInt(value);
    }

    public static long toLong(String value) {
        return Long.parseLong(value);
    }

    public static double toDouble(String value) {
        return Double.parseDouble(value);
    }

    public static String intToString(int value) {
        return Integer.toString(value);
    }

    public static String longToString(long value) {
        return Long.toString(value);
    }

    public static String doubleToString(double value) {
        return Double.toString(value);
    }

    /**
     * id 1 gives the package name, 2 the versionName and 3 the versionCode as text. Reading a
     * field that throws gives "?", and any other id, or package info that cannot be loaded, gives
     * "".
     */
    public static String getAppInfo(Context context, int id) {
        String result = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            packageInfo = null;
        }
        if (packageInfo != null) {
            if (id == 1) {
                result = "?";
                try {
                    result = packageInfo.applicationInfo.packageName.toString();
                } catch (Exception e) {
                    // do nothing
                }
            }
            if (id == 2) {
                result = "?";
                try {
                    // versionName can be null, in which case null rather than "?" is returned.
                    result = packageInfo.versionName;
                } catch (Exception e) {
                    // do nothing
                }
            }
            if (id == 3) {
                result = "?";
                try {
                    result = intToString(packageInfo.versionCode);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        return result;
    }

    /**
     * Returns "{e}" for false and "" for true; a null Boolean throws NullPointerException when it
     * is unboxed.
     */
    public static String flagIfFalse(Boolean value) {
        String result = "";
        if (!value) {
            result += "{e}";
        }
        return result;
    }

    private static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Only id 0 shows the given text; any other id still shows a toast, with empty text.
     */
    public static void showMessage(Context context, int id, String text) {
        String composite = "";
        switch (id) {
            case 0:
                composite = text;
                break;

            default:
                composite = "";
                break;
        }
        showToast(context, composite);
    }

    /**
     * Does nothing when no activity can handle the url, and exceptions from starting it are
     * swallowed.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = buildViewIntent(context, url);
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Opens the URL held in a fixed string resource, following the same rules as openUrl.
     */
    public static void openMoreApps(Context context) {
        try {
            Intent intent = buildViewIntent(context, context.getResources().getString(R.string.tf_www_cygnus_software));
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException tx) {
            // do nothing
        } catch (Exception e) {
            // do nothing
        }
    }

    public static void sendMail(Context context, String address, String subject, String text) {
        try {
            Intent intent = buildMailIntent(context, address, subject, text);
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Tries the first store URL resource followed by the package name. Only if no activity
     * resolves it does it fall back to the second URL resource with the same suffix; if neither
     * resolves, nothing starts.
     */
    public static void openMarketApp(Context context, String packageName) {
        try {
            Intent intent = buildViewIntent(context, context.getResources().getString(R.string.tf_www_market) + packageName);
            if (intent == null) {
                intent = buildViewIntent(context, context.getResources().getString(R.string.tf_www_play_google_com) + packageName);
            }
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException tx) {
            // do nothing
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Offers the rating dialog only while rateAnsweredTime is 0, that is, before the user pressed
     * OK or "don't". There must be a network and more than 24 h (86,400,000 ms) since the last
     * showing, or since first install if it was never shown.
     */
    public static boolean checkRateReminder(Context context) {
        boolean result = false;

        try {
            Preferences preferences = new Preferences(context);
            if (isNetworkAvailable(context)) {

                long firstInstall = preferences.getLong(Preferences.rateFirstInstall);
                long lastShow = preferences.getLong(Preferences.rateLastShow);
                long answeredTime = preferences.getLong(Preferences.rateAnsweredTime);
                long now = TimeUtils.nowMillis();

                if (answeredTime == 0) {
                    if (lastShow <= 0) {
                        lastShow = firstInstall;
                    }
                    // Example: with firstInstall at 1,000,000 and no earlier showing, the dialog
                    // first appears once now exceeds 87,400,000. lastShow is then set to now, so
                    // the next chance comes a full day later.
                    if (now - lastShow > DateUtils.DAY_IN_MILLIS) {
                        // Stored before the dialog is built, so a Cancel still waits another day,
                        // and a failure later in this block does not lead to a retry on the next
                        // call.
                        preferences.putLong(Preferences.rateLastShow, now);

                        String appName = getAppName(context);
                        // String.format puts the app name into the d_rate_desc template.
                        String message = String.format(context.getResources().getString(R.string.d_rate_desc), appName);
                        showRateDialog(context,
                                context.getResources().getString(R.string.d_rate_please),
                                message);

                        result = true;
                    }
                }
            }
        } catch (Exception ex) {
            // do nothing
        }

        return result;
    }

    /**
     * OK and "don't" both store the current time in rateAnsweredTime, which ends future reminders.
     * Cancel stores nothing, so the reminder comes back.
     */
    public static void showRateDialog(final Context context, String title, String desc) {
        // Not cancelable, so the back key does not close it and the user must pick one of the
        // three buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(desc)
                .setCancelable(false)
                .setPositiveButton(
                        context.getResources().getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens the store page for this app's own package name, without
                                // the pro suffix, before recording the answer.
                                String packageName = getPackageNameVariant(context, false);
                                AppUtils.openMarketApp(context, packageName);
                                Preferences preferences = new Preferences(context);
                                preferences.putLong(Preferences.rateAnsweredTime, TimeUtils.nowMillis());
                                dialog.cancel();
                            }
                        }
                )
                .setNeutralButton(
                        context.getResources().getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                )
                .setNegativeButton(
                        context.getResources().getString(R.string.button_dont),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Preferences preferences = new Preferences(context);
                                preferences.putLong(Preferences.rateAnsweredTime, TimeUtils.nowMillis());
                                dialog.cancel();
                            }
                        }
                );
        builder.create().show();
    }

    /**
     * A single-button alert whose OK only dismisses it; setCancelable(false) means the back key
     * does not close it.
     */
    public static void showAlert(Context context, String title, String desc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(desc)
                .setCancelable(false)
                .setPositiveButton(
                        context.getResources().getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
        builder.create().show();
    }

    /**
     * Returns true only when the id equals one of five fixed strings; a null id throws
     * NullPointerException.
     */
    public static boolean isKnownDevice(String androidId) {
        return androidId.equals("555aee6036dd4e71") ||
                androidId.equals("55436756e0122487") ||
                androidId.equals("9774d56d682e549c") ||
                androidId.equals("6fa9af2af8be1a58") ||
                androidId.equals("8b0e00489e9e3c35")
                ;
    }

    /**
     * Shows the cookies notice only while the isFirstRun flag in localPreferences is true, which
     * is its default. The flag is cleared right after show is called, so the notice does not come
     * back even if the user leaves without pressing a button.
     */
    public static void showCookiesNotice(final Context context) {
        SharedPreferences shared = context.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        boolean isFirstRun = shared.getBoolean("isFirstRun", true);
        if (isFirstRun) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.c_cookies_title))
                    .setMessage(context.getResources().getString(R.string.c_cookies_body))
                    .setNeutralButton(context.getResources().getString(R.string.d_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.d_more), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The second button opens a URL taken from a string resource through
                            // openUrl.
                            AppUtils.openUrl(context, context.getResources().getString(R.string.tf_google_politycy));
                        }
                    })
                    .show();
            // commit writes synchronously, so the cleared flag is stored before this method
            // returns.
            shared.edit().putBoolean("isFirstRun", false).commit();
        }
    }

    public static int getExpandIconRes() {
        return R.drawable.ic_expand;
    }

    /**
     * Waits 48 h (172,800,000 ms) while adLastShow is 0 and 30 days otherwise. The interval is
     * counted from mainLastLaunch, or from first install if that is unset.
     */
    public static void showMainIfDue(Context context) {
        try {
            Preferences preferences = new Preferences(context);

            if (isNetworkAvailable(context)) {
                long firstInstall = preferences.getLong(Preferences.adFirstInstall);
                long lastLaunch = preferences.getLong(Preferences.mainLastLaunch);
                long lastShow = preferences.getLong(Preferences.adLastShow);
                long now = TimeUtils.nowMillis();
                long period = (1000L * 60 * 60 * 48);
                if (lastShow != 0) {
                    // 30 days is 2,592,000,000 ms; the 24L literal keeps the product in long,
                    // because the same product in int would overflow past 2,147,483,647.
                    period = (24L * 60 * 60 * 1000 * 30);
                }
                // An unset or negative lastLaunch falls back to firstInstall; if that is also 0,
                // the current time already exceeds either period and MainActivity starts at once.
                if (lastLaunch <= 0) {
                    lastLaunch = firstInstall;
                }
                if (now - lastLaunch > period) {
                    // Saved before the activity starts, so the interval restarts even if
                    // startActivity fails.
                    lastLaunch = now;
                    preferences.putLong(Preferences.mainLastLaunch, lastLaunch);
                    // The intent has no FLAG_ACTIVITY_NEW_TASK, so it is meant for an Activity
                    // context; if startActivity throws from another kind of context, the catch
                    // below swallows it.
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                }
            }
        } catch (Exception ex) {
            // do nothing
        }
    }
}
