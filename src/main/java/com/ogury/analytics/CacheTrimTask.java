/*
 * Scans a directory in the background for files whose names match a regular expression and sorts
 * them. The last file in sort order is kept as the current file unless currentFileStart is more
 * than a day old; all other files are collected as old. onPostExecute passes this result to the
 * owning EventStorage, registers the old files, replays events queued meanwhile and flushes if
 * asked or if auto-flush is configured.
 */
package com.ogury.analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

public class CacheTrimTask extends BackgroundTask<Void, Void, Void>
{
    public File directory;
    public long currentFileStart;
    public String filePattern;
    public LinkedHashSet<CacheFileInfo> oldFiles;
    public CacheFileInfo latest;
    public CacheTrimCallback callback;

    @Override
    public Void doInBackground(Void[] params)
    {
        // If the directory cannot be created, nothing is collected, so oldFiles stays empty and
        // latest stays null.
        if (directory.exists() || directory.mkdirs())
        {
            List<CacheFileInfo> files;
            Pattern pattern = Pattern.compile(filePattern);
            File[] allFiles = directory.listFiles(new CacheFileFilter(this, pattern));
            if (allFiles == null)
            {
                files = Collections.emptyList();
            }
            else
            {
                files = new ArrayList<>(allFiles.length);
                for (File file : allFiles)
                {
                    files.add(new CacheFileInfo(file, file.getName(), file.length(), file.lastModified()));
                }
                // Sorting uses the natural order of CacheFileInfo, and the last element after
                // sorting is the one kept as latest.
                Collections.sort(files);
            }
            if (!files.isEmpty())
            {
                int length = files.size();
                // unless a day has passed, the newest file is kept as the current one
                boolean dayPassed = System.currentTimeMillis() - currentFileStart > 24 * 60 * 60 * 1000;
                if (!dayPassed)
                {
                    length = length - 1;
                    latest = files.get(length);
                }
                for (int i = 0; i < length; i++)
                {
                    CacheFileInfo file = files.get(i);
                    oldFiles.add(file);
                }
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid)
    {
        if (callback != null)
        {
            // The cast requires the callback given to the constructor to be an
            // EventStorage.TrimCallback.
            EventStorage.TrimCallback callback = (EventStorage.TrimCallback) this.callback;
            EventStorage cache = callback.owner;

            // Only a storage in state 1 is updated; it ends in state 2, so a second completion
            // finds a different state and does nothing.
            if (cache.state == 1)
            {
                FileQueue queue = cache.fileQueue;
                // The queue takes latest as its current entry only if it is still in state 0.
                if (queue.state == 0)
                {
                    queue.state = 1;
                    queue.currentEntry = latest;
                }
                cache.fileQueue.listener = new StorageQueueListener(cache);

                for (CacheFileInfo info : oldFiles)
                {
                    // Each old file gets a fresh FileStatus(1, 0), replacing any status already
                    // kept for it.
                    cache.fileStatuses.put(info, new FileStatus(1, 0));
                }
                cache.state = 2;

                // Events that were queued while the scan ran are added now, and the list is
                // cleared afterwards.
                for (PendingEvent event : cache.pendingEvents)
                {
                    cache.addEvent(event.type, event.data);
                }
                cache.pendingEvents.clear();

                if (cache.flushRequested || cache.config.autoFlush)
                {
                    cache.flushRequested = false;
                    cache.flush();
                }
            }
        }
    }

    public CacheTrimTask(File directory, long currentFileStart, String filePattern, CacheTrimCallback callback)
    {
        this.directory = directory;
        this.currentFileStart = currentFileStart;
        this.filePattern = filePattern;
        this.callback = callback;
        this.oldFiles = new LinkedHashSet<>();
    }

    public interface CacheTrimCallback {}
}
