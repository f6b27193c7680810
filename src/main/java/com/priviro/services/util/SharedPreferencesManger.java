package com.priviro.services.util;

import android.content.Context;
import android.content.SharedPreferences;

/** One preferences file; each value put is written at once, apply() writes what is pending. */
public class SharedPreferencesManger {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SharedPreferencesManger(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    public String getValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /** A decimal number, kept as its text. */
    public double getValue(String key, double defaultValue) {
        String value = preferences.getString(key, null);
        return value == null ? defaultValue : Double.parseDouble(value);
    }

    /** A list, kept as its JSON text. */
    public String getList(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putValue(String key, String value) {
        editor.putString(key, value).apply();
    }

    public void putValue(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public void putValue(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public void putValue(String key, double value) {
        editor.putString(key, String.valueOf(value)).apply();
    }

    public void apply() {
        editor.apply();
    }

    /** Removes every value of the file, at once when now is true. */
    public void clearKey(boolean now) {
        editor.clear();
        if (now) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
