package com.ogury.analytics;

/** Lets an EventStorage hear its FileQueue: files finished (markWritten) and the queue closed (updateState: flush). */
public class StorageQueueListener implements FileQueue.Observer, FileQueue.Drainable
{
    /**
     * EventStorage's constructor installs one listener per storage as its queue's drainCallback.
     */
    public final EventStorage storage;

    public StorageQueueListener(EventStorage storage)
    {
        this.storage = storage;
    }
}
