// Stand-in for the IAB Open Measurement SDK (partner build com.iab.omid.library.madvertise, not served on Maven Central):
// only the members the project calls; activation is a flag, no measurement leaves the device.
package com.iab.omid.library.madvertise;

import android.content.Context;

public final class Omid {

    private static boolean active;

    private Omid() {
    }

    public static boolean isActive() {
        return active;
    }

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }
}
