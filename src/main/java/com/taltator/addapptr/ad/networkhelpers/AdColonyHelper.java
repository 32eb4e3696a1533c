/*
 * Parses AdColony keys of the form appId:zoneId and configures the AdColony SDK once per process
 * for a single app id.
 */
package com.taltator.addapptr.ad.networkhelpers;

import android.app.Activity;

import com.adcolony.sdk.AdColony;

/** AdColony's key ("appId:zoneId") and its one configuration per app id. */
public class AdColonyHelper {

    /**
     * Null until a configure call succeeds; after that, any other app id is refused.
     */
    private static String appIdInUse;

    public static class ParsedKey {
        private final String appId;
        private final String zoneId;

        public ParsedKey(String adId) throws Exception {
            // The limit -1 keeps empty parts: a:b:c gives appId a and zoneId b, a: gives an empty
            // zoneId, and a key without a colon throws.
            String[] parts = adId.split(":", -1);
            if (parts.length < 2) {
                throw new Exception("AdColony key does not have the form appId:zoneId");
            }
            appId = parts[0];
            zoneId = parts[1];
        }

        public String getAppId() {
            return appId;
        }

        public String getZoneId() {
            return zoneId;
        }
    }

    public static synchronized void configure(Activity activity, String appId) throws Exception {
        if (appIdInUse != null && !appIdInUse.equals(appId)) {
            throw new Exception("AdColony already configured with different appId.");
        }
        // A failed SDK configure leaves the field null, so the next call tries again; configuring
        // the same app id twice does nothing.
        if (appIdInUse == null) {
            if (!AdColony.configure(activity, appId)) {
                throw new Exception("AdColony could not be configured with appId: " + appId);
            }
            appIdInUse = appId;
        }
    }
}
