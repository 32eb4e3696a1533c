// Stand-in for the AdColony SDK (com.adcolony.sdk.AdColony), which no Maven repository serves: a plain ad service.
// configure needs an app id; a banner request for a zone id gets a blank ad view, an empty zone id gets no fill.
package com.adcolony.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    private static Context context;

    public static boolean configure(Activity activity, String appId) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        context = activity.getApplicationContext();
        return true;
    }

    public static boolean requestAdView(final String zoneId, final AdColonyAdViewListener listener, final AdColonyAdSize size) {
        if (context == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (zoneId == null || zoneId.isEmpty()) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            } else {
                listener.onRequestFilled(new AdColonyAdView(context, size, listener));
            }
        });
        return true;
    }
}
