package com.quadavel.universal.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value settings in one SharedPreferences file. {@link #init(Context)} must run
 * before the instance methods; {@link #getString(Context, String, String)} reads the same file
 * without it.
 */
public class PreferenceUtil {

    /** Name of the SharedPreferences file. */
    private static final String PREF_NAME = "app_preference";

    private SharedPreferences preferences;

    private PreferenceUtil() {
    }

    private static class Holder {
        private static final PreferenceUtil INSTANCE = new PreferenceUtil();
    }

    public static PreferenceUtil getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Opens the preference file through the application context.
     */
    public void init(Context context) {
        // The application context keeps the singleton from holding an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads a string straight from the preference file, for code that runs before {@link #init}.
     * Without a context (no application yet) the default is returned.
     */
    public static String getString(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        // getSharedPreferences returns one cached instance per name in a process, so this sees
        // what the instance methods wrote.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * Throws NullPointerException when init has not run.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background; the new value is readable at once.
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
