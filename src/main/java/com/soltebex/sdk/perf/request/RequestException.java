/*
 * Checked exception for request failures, carrying a message and optionally the underlying cause.
 */
package com.soltebex.sdk.perf.request;

public class RequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable e) {
        super(message, e);
    }

}
