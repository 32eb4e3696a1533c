/*
 * Fetches a URL built by a request builder, stores the response body, and hands it to a subclass
 * parser. execute only builds the URL and delegates to fetch. Once a body is stored, later fetch
 * calls skip the network.
 */
package com.soltebex.sdk.perf.request;

import com.soltebex.sdk.perf.util.HttpConnectionUtils;
import com.soltebex.sdk.perf.util.MNGUtils2;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class AbstractAdRequest<T> {
    protected String cachedResponse = null;

    public T execute(MNGRequestBuilder builder) throws RequestException {
        String url = builder.buildUrl();
        return fetch(url, builder);
    }

    public T fetch(String url, MNGRequestBuilder builder) throws RequestException {

        // Any stored body, even from a non-200 reply, makes later calls return parseEmpty.
        if (this.cachedResponse != null) {
            return parseEmpty();
        }
        HttpURLConnection conn = null;
        try {
            conn = HttpConnectionUtils.openConnection(url);
            // The body is read and stored before the status is checked.
            this.cachedResponse = MNGUtils2.readStream(conn.getInputStream());

            int status = conn.getResponseCode();

            if (status == -1 ||
                    status != HttpURLConnection.HTTP_OK) {
                throw new RequestException("Server error");
            }
            return parse(this.cachedResponse, builder);
        } catch (RequestException e) {
            // Rethrown as is, so parse or status errors aren't rewrapped as network errors.
            throw e;
        } catch (IOException e) {
            throw new RequestException("Network error", e);
        } catch (Exception e) {
            throw new RequestException("Network error", e);
        } finally {
            // Runs on success and failure alike.
            if (conn != null)
                conn.disconnect();
        }
    }

    public abstract T parse(String response, MNGRequestBuilder builder) throws RequestException;

    public abstract T parseEmpty() throws RequestException;
}
