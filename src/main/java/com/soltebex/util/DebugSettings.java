package com.soltebex.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's debug switch and the identifier it reports under, kept in the app's preferences. */
public class DebugSettings {

    private final SharedPreferences mPreferences;

    public DebugSettings(Context context) {
        mPreferences = context.getSharedPreferences("com.soltebex.debug", Context.MODE_PRIVATE);
    }

    public boolean isDebugEnabled() {
        return mPreferences.getBoolean("debug", false);
    }

    public String getIdentifier() {
        return mPreferences.getString("identifier", "");
    }
}
