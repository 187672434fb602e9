/*
 * Stores a chosen language code in private preferences and applies it in two ways: setLanguage
 * changes the process default locale, and wrapContext builds a context whose configuration uses
 * the saved code.
 */
package com.calvenix.onet2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the language picked in the settings dialog and gives contexts whose resources resolve in
 * it. The language is one of the codes of R.array.languages_key; until one is picked, the
 * device's language is used.
 */
public class LocaleHelper {

    private static final String PREFS_NAME = "LocaleHelper";
    private static final String KEY_LANGUAGE = "language";

    /**
     * The saved language, or the device's language when none was saved.
     */
    public static String getLanguage(Context context) {
        // The fallback is read from the current default locale, which setLanguage and wrapContext
        // change, so after setLanguage(..., false) this returns that language while nothing is
        // saved.
        return getPreferences(context).getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /**
     * Makes language the default locale of the process; when persist is true it is also kept for
     * the next launches. The running activity shows it once it is recreated.
     */
    public static void setLanguage(Context context, String language, boolean persist) {
        if (persist) {
            getPreferences(context).edit().putString(KEY_LANGUAGE, language).apply();
        }
        Locale.setDefault(Locale.forLanguageTag(language));
    }

    /**
     * Returns a context on top of base whose configuration carries the saved language.
     */
    public static Context wrapContext(Context base) {
        Locale locale = Locale.forLanguageTag(getLanguage(base));
        Locale.setDefault(locale);

        // Copying the configuration leaves base's own resources unchanged.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        // The layout direction follows the locale, so right-to-left languages mirror the layout.
        configuration.setLayoutDirection(locale);
        return base.createConfigurationContext(configuration);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
