package com.soltebex.sdk.perf.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Key/value store of the Appsfire image cache (image key to cached file path). */
public class PreferencesManager {

    private final Context context;

    public PreferencesManager(Context context) {
        this.context = context;
    }

    // global: the store shared by all SDK parts instead of the cache store; commit: write before returning
    private SharedPreferences preferences(boolean global) {
        return context.getSharedPreferences(global ? "com.soltebex.preferences" : "com.soltebex.cache", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value, boolean global, boolean commit) {
        SharedPreferences.Editor editor = preferences(global).edit().putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public String getString(String key, boolean global, boolean unused) {
        return preferences(global).getString(key, null);
    }
}
