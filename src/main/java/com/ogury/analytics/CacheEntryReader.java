/*
 * Reads back the fields CacheEntry.writeTo writes, in the same order: version, key, content type
 * and length. An empty stored content type becomes null again, which undoes writeTo's
 * null-to-empty step.
 */
package com.ogury.analytics;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CacheEntryReader
{
    /** Reads an entry written by CacheEntry.writeTo; null when it has another format. */
    public static CacheEntry read(InputStream stream, boolean close) throws IOException
    {
        DataInputStream in = new DataInputStream(stream);
        try
        {
            if (in.readInt() != CacheEntry.VERSION)
            {
                return null;
            }
            String key = in.readUTF();
            String contentType = in.readUTF();
            return new CacheEntry(key, contentType.isEmpty() ? null : contentType, in.readLong());
        }
        finally
        {
            // The stream is closed even when reading throws, such as an EOFException from a
            // truncated file, but only when close is set.
            if (close)
            {
                in.close();
            }
        }
    }
}
