/*
 * Gender values, each with the one-letter code m or f that getValue returns.
 */
package com.soltebex.sdk.perf.util;

public enum AdGender {
    MALE("m"),
    FEMALE("f");

    private final String value;

    AdGender(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
