package eu.valriza.tools.myplacegps.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import eu.valriza.tools.myplacegps.settings.Preferences;

public class LocaleHelper {

    /**
     * Returns the language in force: the stored pref_d_lp_language_list, where "#" (or nothing
     * stored) means the device's language. That language becomes the default Locale and is set on
     * the context's resources, so views inflated afterwards use it. callerTag only names the
     * caller.
     */
    public static String resolveLanguage(Context context, String callerTag) {
        String language = new Preferences(context).getString(Preferences.prefLanguageList, "#");
        if (language.equals("") || language.equals("#")) {
            language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        }
        try {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Resources resources = context.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Exception e) {
            // do nothing
        }
        return language;
    }
}
