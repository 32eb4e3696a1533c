/*
 * Sends one request through HttpConnectionUtils with the caller's headers and accepts only a 200
 * answer. It returns the connection's final url and the body read by MNGUtils2, and disconnects in
 * all cases, failure included.
 */
package com.soltebex.util;

import com.soltebex.sdk.perf.util.HttpConnectionUtils;
import com.soltebex.sdk.perf.util.MNGUtils2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Follows a url (GET, redirects included) and keeps where it ended and what it answered.
 */
public class UrlResolver {

    public static class Resolved {
        private final String url;
        private final String content;

        /**
         * Package-private, so only resolve creates results.
         */
        Resolved(String url, String content) {
            this.url = url;
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }

    public static Resolved resolve(String url, HashMap<String, String> headers) throws IOException {
        HttpURLConnection conn = HttpConnectionUtils.openConnection(url);
        try {
            // Headers must be set before getResponseCode connects; setting them afterwards throws
            // IllegalStateException.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // Any other status, such as 204 or a 302 that was not followed, throws instead of
            // returning a body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            // getURL gives the url after any redirects the connection followed, which can differ
            // from the one passed in.
            return new Resolved(conn.getURL().toString(), MNGUtils2.readStream(conn.getInputStream()));
        } finally {
            conn.disconnect();
        }
    }
}
