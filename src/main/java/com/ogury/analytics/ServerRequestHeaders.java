/*
 * Wraps a header map that a ServerLoop read. getHeaders returns that same map object, so changes
 * made through it show in this request's headers.
 */
package com.ogury.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/** The headers a ServerLoop read from one client request. */
public class ServerRequestHeaders implements RequestHeaders
{
    public final LinkedHashMap<String, String> headers;

    public ServerRequestHeaders(CacheProxyServer.ServerLoop loop, LinkedHashMap<String, String> headers)
    {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders()
    {
        return headers;
    }
}
