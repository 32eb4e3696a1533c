package com.ogury.analytics;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** What the proxy keeps of a response besides its body: key (origin URL), content type and body length. */
public class CacheEntry
{
    /** Format of an entry file; entries live in the cache subfolder of the same number. */
    public static final int VERSION = 1;

    public final String key;
    public final String contentType;
    public final long length;

    public CacheEntry(String key, String contentType, long length)
    {
        this.key = key;
        this.contentType = contentType;
        this.length = length;
    }

    public void writeTo(OutputStream stream) throws IOException
    {
        DataOutputStream out = new DataOutputStream(stream);
        out.writeInt(VERSION);
        out.writeUTF(key);
        out.writeUTF(contentType == null ? "" : contentType);
        out.writeLong(length);
        out.close();
    }
}
