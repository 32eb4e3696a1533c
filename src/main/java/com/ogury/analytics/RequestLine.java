package com.ogury.analytics;

/** The first line of an HTTP request: "GET /path HTTP/1.1". */
public class RequestLine
{
    public final String method;
    /**
     * The URI as written in the line, for example "/path" in "GET /path HTTP/1.1".
     */
    public final String uri;
    public final String version;

    public RequestLine(String method, String uri, String version)
    {
        this.method = method;
        this.uri = uri;
        this.version = version;
    }
}
