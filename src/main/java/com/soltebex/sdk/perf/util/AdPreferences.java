/*
 * Wraps one private SharedPreferences file for the Perf SDK: it reads a stored hash and publisher
 * id, records the last ad id, and keeps one colour per ad under a key built from that ad's id.
 */
package com.soltebex.sdk.perf.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Stored Perf SDK values: request hash, publisher id, last shown ad id and the call-to-action colour of each ad. */
public class AdPreferences {

    public static final String LOG_TAG = "SolteBexPerf";
    private static final String FILE = "com.soltebex.perf.preferences";
    private final SharedPreferences preferences;

    public AdPreferences(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty string when no hash was stored; the same holds for the publisher id.
     */
    public String getHash() {
        return preferences.getString("hash", "");
    }

    public String getPublisherId() {
        return preferences.getString("publisher_id", "");
    }

    public void saveAdId(int adId) {
        // apply writes in the background, so the value may not be on disk yet when this returns.
        preferences.edit().putInt("ad_id", adId).apply();
    }

    /**
     * The key is color_ followed by the id, so ad 42 uses color_42; -1 is returned when no colour
     * was saved for that ad.
     */
    public int getColor(int adId) {
        return preferences.getInt("color_" + adId, -1);
    }

    public void setColor(int color, int adId) {
        preferences.edit().putInt("color_" + adId, color).apply();
    }
}
