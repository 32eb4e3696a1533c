/*
 * Kinds of ad creative, each with the lowercase name that getValue returns.
 */
package com.soltebex.sdk.perf.util;

public enum AdType {
    IMAGE("image"),
    VAST("vast"),
    HTML("html"),
    VIDEO("video");

    private final String value;

    AdType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
