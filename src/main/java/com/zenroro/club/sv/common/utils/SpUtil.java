/*
 * Wraps one private SharedPreferences file and picks the typed getter or putter from the runtime
 * class of the value passed in. A key must be read with a default of the type it was written with,
 * because SharedPreferences throws ClassCastException on a mismatch: a key stored by put(key, 5L)
 * needs get(key, 0L), not get(key, 0).
 */
package com.zenroro.club.sv.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file. get returns the stored value typed like the default given
 * (Boolean, Integer, Long, Float, else String), or the default when nothing is stored.
 */
public class SpUtil {

    private final SharedPreferences prefs;

    private SpUtil(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static SpUtil of(Context context, String fileName) {
        return new SpUtil(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    public Object get(String key, Object def) {
        if (def instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            return prefs.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return prefs.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            return prefs.getFloat(key, (Float) def);
        }
        // Double, String and any other default are read as a string, so a Double default of 1.5 is
        // passed as "1.5". A null default stays null.
        return prefs.getString(key, def == null ? null : def.toString());
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types such as Double are stored as their toString text. A null value goes to
            // putString, which removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
