/*
 * Writes AATKit's log lines under the tag AATKit, each prefixed with the simple name of its
 * source.
 */
package com.taltator.addapptr.module;

import android.util.Log;

/** AATKit's log: android.util.Log under one tag, gated by Log.isLoggable; each line names the class that writes it. */
public class Logger {
    private static final String TAG = "AATKit";

    /**
     * Callers check this first, so message strings are built only when the level is enabled for
     * the tag.
     */
    public static boolean isLoggable(int level) {
        return Log.isLoggable(TAG, level);
    }

    public static void v(Object source, String message) {
        Log.v(TAG, prefix(source) + message);
    }

    public static void d(Object source, String message) {
        Log.d(TAG, prefix(source) + message);
    }

    public static void w(Object source, String message) {
        Log.w(TAG, prefix(source) + message);
    }

    public static void w(Object source, String message, Throwable throwable) {
        Log.w(TAG, prefix(source) + message, throwable);
    }

    public static void e(Object source, String message) {
        Log.e(TAG, prefix(source) + message);
    }

    private static String prefix(Object source) {
        // A Class source names itself and any other object names its class: passing Placement.this
        // writes "Placement: " before the message.
        return (source instanceof Class ? ((Class<?>) source).getSimpleName() : source.getClass().getSimpleName()) + ": ";
    }
}
