/*
 * Stores and reads string and boolean values in one private SharedPreferences file named by
 * Keys.PREFS_EVENT_DEMO, so every setter and getter here shares the same store. Each call opens
 * the file by name through the given Context, so no instance or setup is needed.
 */
package com.zenvovio.afmass.data.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvovio.afmass.data.Keys;

public class PreferenceManager {

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a read
     * right after this returns the new value.
     */
    public static void setStringPreference(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(Keys.PREFS_EVENT_DEMO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(Keys.PREFS_EVENT_DEMO, Context.MODE_PRIVATE);
        // Returns defaultValue when the key has never been stored.
        return preferences.getString(key, defaultValue);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(Keys.PREFS_EVENT_DEMO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(Keys.PREFS_EVENT_DEMO, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }
}
