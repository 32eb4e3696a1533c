/*
 * Opens an HTTP connection to a URL with 10-second connect and read timeouts and redirects
 * followed; it does not connect, so the caller sets the method and starts the request.
 */
package com.soltebex.sdk.perf.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectionUtils {

    private static final int TIMEOUT_MS = 10000;

    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setInstanceFollowRedirects(true);
        return conn;
    }
}
