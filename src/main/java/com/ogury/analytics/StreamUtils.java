/*
 * Moves bytes between streams through an 8 KB buffer until the end of the stream. copy never
 * closes either stream, and readFully closes its input only when asked, even if copying fails.
 */
package com.ogury.analytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils
{
    /** All bytes of a stream; the stream is closed after when close is set. */
    public static byte[] readFully(InputStream in, boolean close) throws IOException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        }
        finally
        {
            if (close)
            {
                in.close();
            }
        }
    }

    /**
     * Each pass writes just the count read, so an empty input writes nothing.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
    }
}
