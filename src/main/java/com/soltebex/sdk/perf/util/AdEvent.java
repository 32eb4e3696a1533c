package com.soltebex.sdk.perf.util;

/** Events the full-screen ad activities broadcast to the ad that started them (extra "message"). */
public enum AdEvent {
    CLICKED, ClOSED, COMPLETED
}
