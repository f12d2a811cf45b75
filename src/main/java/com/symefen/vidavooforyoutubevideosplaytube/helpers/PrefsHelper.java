/*
 * Static wrappers that look up the default shared preferences on each call and read or write a
 * single key. Writes use apply, so the in-memory value changes at once and the disk write is
 * queued, which means a read right after a put sees the new value.
 */
package com.symefen.vidavooforyoutubevideosplaytube.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences (CountryHelper reads the same file).
 */
public class PrefsHelper {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply returns nothing and does not block; no write result reaches the caller.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 0 when the key is absent.
     */
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * null when the key is absent.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // Passing null as the value removes the key, so getString returns null again afterwards.
        prefs(context).edit().putString(key, value).apply();
    }
}
