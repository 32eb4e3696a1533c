/*
 * Holds a cached file's handle, name, size and modification time, ordering records oldest first
 * with ties broken by path, while equality and hashing use the file alone.
 */
package com.ogury.analytics;

import java.io.File;

public class CacheFileInfo implements Comparable
{
    public File file;
    public long lastModified;
    public String name;
    public long length;

    public CacheFileInfo(File file, String name, long length, long lastModified)
    {
        this.file = file;
        this.name = name;
        this.length = length;
        this.lastModified = lastModified;
    }

    @Override
    public int compareTo(Object o)
    {
        CacheFileInfo info = (CacheFileInfo) o;
        int result;
        if (lastModified < info.lastModified)
        {
            result = -1;
        }
        else if (lastModified == info.lastModified)
        {
            result = 0;
        }
        else
        {
            result = 1;
        }

        // Equal timestamps fall back to File.compareTo, so two different files modified at the
        // same moment still get a nonzero order.
        return result == 0 ? file.compareTo(info.file) : result;
    }

    @Override
    public boolean equals(Object o)
    {
        // Both files must be non-null and equal.
        return o instanceof CacheFileInfo &&
                (o != null && ((CacheFileInfo)o).file != null) &&
                file != null &&
                file.equals(((CacheFileInfo)o).file);
    }

    @Override
    public int hashCode()
    {
        return file == null ? 0 : file.hashCode();
    }
}
