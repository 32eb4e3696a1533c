package com.ogury.analytics;

import java.io.InputStream;

/** A request the proxy parsed: its cache key (the origin URL), method, headers and body. */
public class HttpRequest
{
    public final String key;
    public final String method;
    public final RequestHeaders headers;
    public final InputStream body;

    public HttpRequest(String key, String method, RequestHeaders headers, InputStream body)
    {
        this.key = key;
        this.method = method;
        this.headers = headers;
        this.body = body;
    }
}
