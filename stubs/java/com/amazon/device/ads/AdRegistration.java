// Stand-in for Amazon Publisher Services' AdRegistration (APS, not served on Maven Central): the app key the SDK is started with, and its logging switch.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {

    private static AdRegistration instance;
    private static boolean logging;
    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    public static AdRegistration getInstance(String appKey, Context context) {
        if (instance == null || !instance.appKey.equals(appKey)) {
            instance = new AdRegistration(appKey);
        }
        return instance;
    }

    /** The app key the SDK was started with, or null before. */
    static String appKey() {
        return instance == null ? null : instance.appKey;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }
}
