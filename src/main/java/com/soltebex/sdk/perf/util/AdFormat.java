package com.soltebex.sdk.perf.util;

/** MRAID placement type of an HTML ad. */
public enum AdFormat {
    INLINE("inline"), INTERSTITIAL("interstitial");

    private final String value;

    AdFormat(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
