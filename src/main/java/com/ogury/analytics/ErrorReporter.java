package com.ogury.analytics;

import android.util.Log;

public class ErrorReporter
{
    /** Logs an error the package could not hand on: as an error when fatal is 1, else as a warning. */
    public static void report(Exception e, int fatal)
    {
        Log.println(fatal == 1 ? Log.ERROR : Log.WARN, "OguryAnalytics", Log.getStackTraceString(e));
    }
}
