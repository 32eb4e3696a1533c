/*
 * Keeps the application context from init and returns the passive provider's last known fix when
 * coarse or fine location permission is granted.
 */
package com.taltator.addapptr.module;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known location for targeting, when the app may read it. */
public class LocationUtils {
    private static Context context;

    public static void init(Context context) {
        // The application context is stored instead of the caller's, so this static field holds no
        // activity.
        LocationUtils.context = context.getApplicationContext();
    }

    public static Location getLocation() {
        // Returns null before init or when neither permission is granted; either permission
        // suffices.
        if (context == null || (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The passive provider asks for no new fix and may return null.
        return locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    }
}
