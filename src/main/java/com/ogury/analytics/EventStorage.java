package com.ogury.analytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Front of the event pipeline: events go to the FileQueue as records, finished files are uploaded by the
 * EventSender one at a time and deleted once sent. Until the start-up scan (CacheTrimTask) ends, events are
 * buffered and a flush is remembered. Runs on the main thread.
 */
public class EventStorage
{
    /** 0 not started, 1 scanning the folder, 2 ready. */
    public int state;
    public final QueueConfig config;
    public final FileQueue fileQueue;
    public final EventSender sender;
    public final Map<CacheFileInfo, FileStatus> fileStatuses = new LinkedHashMap<>();
    public final List<PendingEvent> pendingEvents = new ArrayList<>();
    public boolean flushRequested;

    public EventStorage(FileQueue fileQueue, EventSender sender)
    {
        this.fileQueue = fileQueue;
        this.config = fileQueue.config;
        this.sender = sender;
        fileQueue.drainCallback = new StorageQueueListener(this);
    }

    public void start()
    {
        // Only the first call starts the scan; later calls do nothing.
        if (state != 0)
        {
            return;
        }
        state = 1;
        // Matches the queue's own files: prefix, one or more digits, then suffix. With prefix
        // "ev_" and suffix ".log", "ev_12.log" matches.
        String pattern = Pattern.quote(config.prefix) + "\\d+" + Pattern.quote(config.suffix);
        new CacheTrimTask(config.directory, fileQueue.getCurrentFileStart(), pattern, new TrimCallback(this))
                .executeOnExecutor(TaskExecutors.getInstance().getDefaultExecutor(), false);
    }

    public void addEvent(String type, byte[] data)
    {
        // Until the scan ends, events wait in pendingEvents in arrival order.
        if (state != 2)
        {
            pendingEvents.add(new PendingEvent(type, data));
            return;
        }
        fileQueue.add(new QueueTask(data, RecordPool.obtain(type), true, null));
    }

    /** Deletes the files sent, then uploads the first ready one unless an upload is under way. */
    public void flush()
    {
        if (state != 2)
        {
            // Before the storage is ready, a flush is only remembered.
            flushRequested = true;
            return;
        }
        CacheFileInfo next = null;
        // LinkedHashMap keeps insertion order, so the first ready file is the oldest one added.
        // Sent files are removed through the iterator while walking.
        for (Iterator<Map.Entry<CacheFileInfo, FileStatus>> it = fileStatuses.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry<CacheFileInfo, FileStatus> entry = it.next();
            if (entry.getValue().status == 2)
            {
                entry.getKey().file.delete();
                it.remove();
            }
            else if (next == null && entry.getValue().status == 1)
            {
                next = entry.getKey();
            }
        }
        // At most one upload runs at a time. Nothing starts while the sender still has one
        // pending.
        if (next != null && !sender.hasPending())
        {
            sender.sendFile(new StorageTicket(this), next);
        }
    }

    public static class TrimCallback implements CacheTrimTask.CacheTrimCallback
    {
        public final EventStorage owner;

        public TrimCallback(EventStorage owner)
        {
            this.owner = owner;
        }
    }
}
