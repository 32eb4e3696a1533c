package com.ogury.analytics;

/** A response the proxy holds (CachedFileResource keeps it on disk). */
public interface CachedResource
{
}
