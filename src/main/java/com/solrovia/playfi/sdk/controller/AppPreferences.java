/*
 * Wraps one private SharedPreferences file as a lazily created singleton for string settings.
 * Every write method goes through putString, which logs the key with its value, masking values of
 * the keys given to setSensitiveKeys, and removes the key when the value is null.
 */
package com.solrovia.playfi.sdk.controller;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's string settings, kept in one SharedPreferences file. Values of the sensitive keys (credentials) are never
 * written to the log.
 */
public class AppPreferences {

    private static AppPreferences instance;

    private final SharedPreferences preferences;
    /**
     * Keys whose values putString masks in its log line; empty until setSensitiveKeys is called.
     */
    private final Set<String> sensitiveKeys = new HashSet<>();

    private AppPreferences(Context context) {
        // Uses the application context, so the singleton keeps no reference to the context it was
        // passed.
        preferences = context.getApplicationContext().getSharedPreferences("playfi_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String getStringPreference(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    /** Stores the value; null removes the key. */
    public void putString(String key, String value) {
        // The log line is written before the change, null values included.
        Logger.verbose("sdk.preferences", key + " = " + (sensitiveKeys.contains(key) ? "***" : value));
        if (value == null) {
            remove(key);
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    public void setString(String key, String value) {
        putString(key, value);
    }

    public void setPreference(String key, String value) {
        putString(key, value);
    }

    public void setFlag(String key) {
        putString(key, "true");
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void setSensitiveKeys(List<String> keys) {
        sensitiveKeys.clear();
        // Replaces the earlier set rather than adding to it.
        sensitiveKeys.addAll(keys);
    }
}
