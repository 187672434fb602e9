/*
 * Reads and writes flags and counters in a private SharedPreferences file named "Analytics"; each
 * write is applied at once, so callers need no separate save step.
 */
package com.calvenix.onet2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counters and flags of the app's own use (open counts, rate state), kept in SharedPreferences so
 * they last across launches. Missing keys read as false and 0.
 */
public class Analytics {

    private final SharedPreferences preferences;

    public Analytics(Context context) {
        preferences = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a put already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * A counter is a long stored under its key, so getCount and getLong read the same value.
     */
    public long getCount(String key) {
        return getLong(key);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
