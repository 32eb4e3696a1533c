/*
 * Holds one process-wide debug switch and the named states and outcomes an ad session can report.
 */
package com.soltebex.sdk.perf.session;

public class AdEvents2 {
    /**
     * Mutable static shared by every caller, starting as false.
     */
    public static boolean debugEnabled = false;

    public enum AdSessionEvent {
        ad_session_in_progress,
        ad_session_not_started,
        error,
        user_close,
        completed,
        cancelled,
        stopped,
        pause,
        video_start,
        resumed,
        skipped
    }
}
