/*
 * Wraps typed get and put calls on one private SharedPreferences file, so callers pass only a
 * Context and a key. Every call looks the file up again through get(context), and every put
 * commits with apply.
 */
package com.echo.workout.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.echo.workout.config.Config;

/**
 * Reads and writes the app's settings in the preference file Config.PREFERENCE_NAME.
 */
public class PreferencesUtils {

    /**
     * MODE_PRIVATE limits the file to this app; all methods below go through this one lookup, so
     * they share the same file.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(Config.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * null when the key is not set.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return get(context).getString(key, defaultValue);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the new value, but no write failure is reported.
     */
    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return get(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    /**
     * -1 when the key is not set.
     */
    public static long getLong(Context context, String key) {
        // A stored -1 reads the same as a missing key, so callers cannot tell the two apart.
        return get(context).getLong(key, -1);
    }

    public static void putLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return get(context).getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        get(context).edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return get(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
