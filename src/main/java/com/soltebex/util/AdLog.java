/*
 * Static wrappers over android.util.Log: log writes at info, logMessage at warn and logDebug at
 * debug, while both error and logError write at error level.
 */
package com.soltebex.util;

import android.util.Log;

/** The SDK's log. */
public class AdLog {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logMessage(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
