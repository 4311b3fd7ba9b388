/*
 * Static helpers that read and write single typed values in the app's default SharedPreferences.
 * Each getter returns the value stored under key, or def when the key is absent. Each store method
 * opens an editor, puts one value and commits it. No state is kept here; every call looks the
 * preferences up again through getPreferences.
 */
package io.desarrollar.basebuilder.persistance;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceBackend {
    private static final String TAG = "PreferenceBackend";

    public static boolean getBooleanValueOf(Context c, String key, boolean def) {
        // SharedPreferences throws ClassCastException if the key already holds a value of another
        // type, so each key must be read with the same type it was stored with.
        return getPreferences(c).getBoolean(key, def);
    }

    public static int getIntValueOf(Context c, String key, int def) {
        return getPreferences(c).getInt(key, def);
    }

    public static long getLongValueOf(Context c, String key, long def) {
        return getPreferences(c).getLong(key, def);
    }

    public static SharedPreferences getPreferences(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    public static String getStringValueOf(Context con, String key, String def) {
        return getPreferences(con).getString(key, def);
    }

    public static void storeBooleanValueTo(Context con, String key, boolean value) {
        // commit() writes to disk before returning, so a call on the main thread blocks until the
        // write is done; its boolean result is not returned to the caller.
        getPreferences(con).edit().putBoolean(key, value).commit();
    }

    public static void storeIntValueTo(Context con, String key, int value) {
        getPreferences(con).edit().putInt(key, value).commit();
    }

    public static void storeLongValueTo(Context con, String key, long value) {
        getPreferences(con).edit().putLong(key, value).commit();
    }

    public static void storeStringValueTo(Context con, String key, String value) {
        getPreferences(con).edit().putString(key, value).commit();
    }
}
