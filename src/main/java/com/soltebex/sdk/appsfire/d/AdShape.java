/*
 * Lists two ad shapes; the constructor discards each string code passed.
 */
package com.soltebex.sdk.appsfire.d;

public enum AdShape {
    BANNER("b"),
    SQUARE("f");

    AdShape(String shape) {
    }
}
