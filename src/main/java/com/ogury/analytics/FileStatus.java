package com.ogury.analytics;

/** Upload state of a finished event file: 1 ready, 2 sent, 3 failed. */
public class FileStatus
{
    /** A failed file is put back to ready (when the next file is finished) this many times. */
    public static final int MAX_RETRIES = 3;

    public int status;
    public int retries;

    public FileStatus(int status, int retries)
    {
        this.status = status;
        this.retries = retries;
    }

    public boolean canRetry()
    {
        // With MAX_RETRIES 3, a retry is allowed at counts 0, 1 and 2, so three retries in all.
        return retries < MAX_RETRIES;
    }

    public void retry()
    {
        retries++;
        status = 1;
    }

    public void recordSuccess()
    {
        // Resets only the count; status is left as it is.
        retries = 0;
    }
}
