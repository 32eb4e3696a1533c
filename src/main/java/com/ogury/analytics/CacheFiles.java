package com.ogury.analytics;

import java.io.File;

/** An entry file is kept in "cacheDir/1/", the body of its response under the same name in "cacheDir/". */
public class CacheFiles
{
    public static File bodyOf(File entryFile)
    {
        return new File(entryFile.getParentFile().getParentFile(), entryFile.getName());
    }

    /** Removes an entry and its body. */
    public static void delete(File entryFile)
    {
        entryFile.delete();
        bodyOf(entryFile).delete();
    }
}
