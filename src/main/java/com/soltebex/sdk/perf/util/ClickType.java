/*
 * Whether an ad click opens outside or inside the app; HtmlAdView passes a response's value to
 * MNGUtils2.openUrl.
 */
package com.soltebex.sdk.perf.util;

public enum ClickType {
    EXTERNAL("external"),
    INAPP("inapp");

    private final String value;

    ClickType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
