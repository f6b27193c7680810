package com.priviro.services.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManger {

    private SharedPreferences preferences;

    public SharedPreferencesManger(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
    }

    public String getValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String getList(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
