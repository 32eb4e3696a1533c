package com.soltebex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Reads the consent a consent tool stored under the IAB keys in the app's default preferences. */
public class MNGUtilsCmp {

    /** The preferences the Bluestack consent tool keeps its own records in. */
    public static final String CMP_PREFERENCES = "com.madvertise.cmp.pref";

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The TCF v2 consent string, or null. */
    public static String getConsentStringTCF(Context context) {
        return preferences(context).getString("IABTCF_TCString", null);
    }

    /** The TCF v1 consent string, or null. */
    public static String getConsentString(Context context) {
        return preferences(context).getString("IABConsent_ConsentString", null);
    }

    /** "1" when GDPR applies, "0" when not, null when unknown. */
    public static String getIABConsentSubjectToGDPR(Context context) {
        SharedPreferences preferences = preferences(context);
        if (preferences.contains("IABTCF_gdprApplies")) {
            return String.valueOf(preferences.getInt("IABTCF_gdprApplies", 0));
        }
        return preferences.getString("IABConsent_SubjectToGDPR", null);
    }
}
