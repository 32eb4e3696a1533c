/*
 * Ad response categories, banner, interstitial or native, each with the lowercase name that
 * getValue returns.
 */
package com.soltebex.sdk.perf.util;

public enum ResponseType {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    NATIVE("native");

    private final String value;

    ResponseType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
