package com.ogury.analytics;

/** An event given to EventStorage before its start-up scan ended. */
public class PendingEvent
{
    /**
     * Kept as given until EventStorage is ready; nothing is copied here.
     */
    public final String type;
    public final byte[] data;

    public PendingEvent(String type, byte[] data)
    {
        this.type = type;
        this.data = data;
    }
}
