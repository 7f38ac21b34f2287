/*
 * Stores the chosen interface language as its native display name under key "language" in the
 * private "language" preferences, and maps between those names, Locale objects and the system
 * default. An empty stored value means follow the system: getSelectedLanguage then falls back to
 * getLanguageByDefaultLocale, and getLocale to Locale.getDefault(). saveLanguage and resetLanguage
 * write that preference and report whether the effective choice changed, and setLocale applies a
 * Locale to the process default and to a context's resources.
 */
package com.software.illusions.unlimited.filmit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Returns the same string whatever language is stored: code point 0x1F310 lies above 0xFFFF,
     * so Character.toChars yields a two-char surrogate pair.
     */
    public static String getFlag(Context context) {
        getLocale(context);
        return new String(Character.toChars(0x1F310));
    }

    /**
     * Maps the default locale's language code to the same native names that are stored as
     * preferences; any code not listed, such as "ja", yields "English".
     */
    public static String getLanguageByDefaultLocale() {
        String language = Locale.getDefault().getLanguage().toLowerCase();
        if ("en".equals(language)) {
            return "English";
        } else if ("uk".equals(language)) {
            return "Українська";
        } else if ("ru".equals(language)) {
            return "Русский";
        } else if ("fr".equals(language)) {
            return "Français";
        } else if ("de".equals(language)) {
            return "Deutsch";
        } else if ("es".equals(language)) {
            return "Español";
        } else if ("it".equals(language)) {
            return "Italiano";
        } else if ("pt".equals(language)) {
            return "Português";
        } else {
            return "English";
        }
    }

    /**
     * Stored names must match the strings in getLanguageByDefaultLocale exactly; an empty or
     * unknown value gives Locale.getDefault(), which after setLocale is whatever locale was last
     * applied.
     */
    public static Locale getLocale(Context context) {
        SharedPreferences sp = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        String current_language = sp.getString("language", "");
        if (current_language.equals("Українська")) {
            return new Locale("uk", "UA");
        } else if (current_language.equals("English")) {
            return new Locale("en", "US");
        } else if (current_language.equals("Русский")) {
            return new Locale("ru", "RU");
        } else if (current_language.equals("Français")) {
            return new Locale("fr", "FR");
        } else if (current_language.equals("Deutsch")) {
            return new Locale("de", "DE");
        } else if (current_language.equals("Español")) {
            return new Locale("es", "ES");
        } else if (current_language.equals("Italiano")) {
            return new Locale("it", "IT");
        } else if (current_language.equals("Português")) {
            return new Locale("pt", "BR");
        } else {
            return Locale.getDefault();
        }
    }

    public static String getSelectedLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        String language = sp.getString("language", "");
        if (TextUtils.isEmpty(language)) {
            language = getLanguageByDefaultLocale();
        }
        return language;
    }

    /**
     * Returns true only when a non-empty name was stored. Either way an empty value ends up
     * stored: a stored name is always overwritten, and with none stored "" never equals a default
     * name, so it is written too.
     */
    public static boolean resetLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        boolean wasChanged = false;
        if (!"".equals(prefs.getString("language", ""))) {
            wasChanged = true;
        }
        saveLanguage(context, "");
        return wasChanged;
    }

    public static boolean saveLanguage(Context context, String language) {
        // A stored language is always overwritten; otherwise save only when it differs from the system default.
        SharedPreferences prefs = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        String previousDefault = prefs.getString("language", "");
        boolean nonSystemChanged;
        if (TextUtils.isEmpty(previousDefault)) {
            nonSystemChanged = !language.equals(getLanguageByDefaultLocale());
        } else {
            nonSystemChanged = true;
        }

        if (nonSystemChanged) {
            prefs = context.getSharedPreferences("language", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("language", language);
            ed.apply();
        }

        // Example with nothing stored and an English default: saving "English" writes nothing and
        // returns false, while saving "Deutsch" writes and returns true. With "Deutsch" stored,
        // saving "Deutsch" rewrites it but returns false because it equals the previous value.
        return nonSystemChanged && !language.equals(previousDefault);
    }

    /**
     * Applies the locale three ways: as the JVM-wide default, to the given context's resources in
     * place, and in a new configuration context that is returned to the caller.
     */
    public static Context setLocale(Context context, Locale locale) {
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, null);
        context = context.createConfigurationContext(config);
        return context;
    }

}
