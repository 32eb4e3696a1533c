/*
 * Ties one stored response to its entry file in the version folder and to its body one folder up.
 * Its Loader runs on an executor and puts this resource into the shared index under the entry's
 * key only when the body exists with exactly the length the entry recorded. Otherwise it deletes
 * both entry and body.
 */
package com.ogury.analytics;

import java.io.File;
import java.util.Map;

/** A response kept on disk: its entry file, entry and body (target). */
public class CachedFileResource implements CachedResource
{
    public final Map<String, CachedFileResource> cacheIndex;
    public final File entryFile;
    public final CacheEntry entry;
    public final File target;
    public final Loader loader;
    public TaskExecutor executor;
    public boolean useStore;

    public CachedFileResource(Map<String, CachedFileResource> cacheIndex, File entryFile, CacheEntry entry)
    {
        this.cacheIndex = cacheIndex;
        this.entryFile = entryFile;
        this.entry = entry;
        // For cacheDir/1/name this is cacheDir/name.
        this.target = CacheFiles.bodyOf(entryFile);
        this.loader = new Loader();
    }

    /** Puts a stored response back in the index when its body is whole, else drops it. */
    public class Loader
    {
        public volatile boolean stopped;

        public void start(TaskExecutor executor, final File body)
        {
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    if (stopped)
                    {
                        return;
                    }
                    // A body of any other length counts as broken, for example 900 bytes against a
                    // recorded 1000.
                    if (body.isFile() && body.length() == entry.length)
                    {
                        cacheIndex.put(entry.key, CachedFileResource.this);
                    }
                    else
                    {
                        CacheFiles.delete(entryFile);
                    }
                }
            });
        }

        public void stop()
        {
            // The flag is checked only when the queued run begins, so a run already past that
            // check still finishes.
            stopped = true;
        }
    }
}
