/*
 * Holds the key-to-resource index that this manager's connections read, and through store writes
 * new origin responses to disk before indexing them. The body is fully copied and renamed into
 * place before its entry is written, so the entry's length is that of the whole body.
 */
package com.ogury.analytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Looks responses up by key, keeps new ones on disk and makes the connection that answers a request. */
public class ProxyCacheManager
{
    /**
     * It is concurrent because connections run on executor threads and may read and write it from
     * several threads.
     */
    public final Map<String, CachedFileResource> cacheIndex = new ConcurrentHashMap<>();

    public ProxyConnection createConnection(HttpRequest request, OutputStream output, File cacheDir)
    {
        return new ProxyConnection(this, request, output, cacheDir);
    }

    /** Writes a response body to the cache folder, then its entry, and indexes it. */
    public CachedFileResource store(String key, String contentType, InputStream body, File cacheDir) throws IOException
    {
        // nameUUIDFromBytes is deterministic, so the same key always gives the same file name, and
        // storing a key again reuses its entry and body paths.
        File entryFile = new File(new File(cacheDir, String.valueOf(CacheEntry.VERSION)),
                UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString());
        entryFile.getParentFile().mkdirs();
        File target = CacheFiles.bodyOf(entryFile);
        // The body is copied first to a temporary file beside the entry, so the body path gets
        // content only by the rename after the copy ends.
        File part = File.createTempFile(target.getName(), ".part", entryFile.getParentFile());
        OutputStream out = new FileOutputStream(part);
        try
        {
            StreamUtils.copy(body, out);
        }
        finally
        {
            out.close();
        }
        if (!part.renameTo(target))
        {
            throw new IOException("cannot keep " + target);
        }
        // The length is read from the renamed file, so it matches the bytes actually copied.
        CacheEntry entry = new CacheEntry(key, contentType, target.length());
        entry.writeTo(new FileOutputStream(entryFile));
        CachedFileResource resource = new CachedFileResource(cacheIndex, entryFile, entry);
        cacheIndex.put(key, resource);
        return resource;
    }
}
