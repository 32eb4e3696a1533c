package com.ogury.analytics;

/**
 * Names of folders on disk; CACHE_DIR is relative and joined under the app's folder.
 */
public class StorageNames
{
    /** Folder of the proxy's cache, under the app's no-backup files folder. */
    public static final String CACHE_DIR = "proxy_cache";
}
