package com.ogury.analytics;

/** Ties a file upload to the EventStorage that keeps the file's status. */
public class StorageTicket implements EventSender.Ticket
{
    /**
     * EventStorage.flush makes one ticket for each upload it starts.
     */
    public final EventStorage storage;

    public StorageTicket(EventStorage storage)
    {
        this.storage = storage;
    }
}
