// Stand-in for the AppNexus SDK's GDPR settings (com.appnexus.opensdk.ANGDPRSettings), which no Maven repository serves:
// keeps the flag in the app's default shared preferences, where the SDK reads it.
package com.appnexus.opensdk;

import android.content.Context;
import android.preference.PreferenceManager;

public class ANGDPRSettings {
    public static void setConsentRequired(Context context, boolean required) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ANGDPR_ConsentRequired", String.valueOf(required)).apply();
    }
}
