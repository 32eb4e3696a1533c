/*
 * Four screen corners, each with a lowercase name, plus a lookup from that name back to a corner.
 */
package com.soltebex.sdk.perf.util;

public enum AdPosition {
    TOPLEFT("topleft"),
    TOPRIGHT("topright"),
    BOTTOMLEFT("bottomleft"),
    BOTTOMRIGHT("bottomright");

    private final String value;

    AdPosition(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    // unknown or empty positions fall back to the top right corner
    public static AdPosition fromValue(String value) {
        // Case is ignored, so "BottomLeft" gives BOTTOMLEFT; equalsIgnoreCase is false for null,
        // so null also falls through to the default.
        for (AdPosition position : values()) {
            if (position.value.equalsIgnoreCase(value)) {
                return position;
            }
        }
        return TOPRIGHT;
    }
}
