package com.ogury.analytics;

/** Header names and the URI marker the cache proxy reads (CacheProxyServer.ServerLoop.parseRequest). */
public class ProxyConstants
{
    public static final String CONTENT_LENGTH_HEADER = "Content-Length";
    /** Origin base ("http://host") put in front of a relative URI: the cache key is then the full URL. */
    public static final String CACHE_PREFIX_HEADER = "X-Cache-Prefix";
    /** A URI holding this is absolute ("http://host/path") and is its own key. */
    public static final String NO_PREFIX_MARKER = "://";
}
