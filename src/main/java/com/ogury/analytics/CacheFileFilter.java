package com.ogury.analytics;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/** Keeps the files of a CacheTrimTask's folder whose name matches its pattern. */
public class CacheFileFilter implements FileFilter
{
    public final Pattern pattern;

    public CacheFileFilter(CacheTrimTask task, Pattern pattern)
    {
        this.pattern = pattern;
    }

    @Override
    public boolean accept(File file)
    {
        return file.isFile() && pattern.matcher(file.getName()).matches();
    }
}
