/*
 * Stores values in one private preferences file and reads them back by type. put picks the typed
 * setter from the value's runtime class, and get picks the typed getter from the default's class.
 * A key must therefore be read with a default of the same type it was written with; the tests, for
 * instance, write coordinates as Strings and read them with "" defaults.
 */
package io.ubt.alaeat.customer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, read and written by the type of the default or of the value.
 */
public class SpUtil {
    /**
     * Every key in the app shares this one file, so key names must not clash across features.
     */
    private static final String FILE_NAME = "app_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A value that is not a Boolean, Integer, Long or Float, such as a Double, is stored as its
     * toString text, and null is passed to putString as null.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so a get that follows already sees the value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = prefs(context);
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        // A default that matches none of the branches above must be a String or null for this
        // cast.
        return prefs.getString(key, (String) defaultValue);
    }
}
