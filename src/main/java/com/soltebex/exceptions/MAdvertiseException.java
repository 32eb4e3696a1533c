package com.soltebex.exceptions;

/** An SDK error, with its error code. */
public class MAdvertiseException extends Exception {

    public MAdvertiseException(String message) {
        super(message);
    }

    public int getErrorCode() {
        return 0;
    }
}
