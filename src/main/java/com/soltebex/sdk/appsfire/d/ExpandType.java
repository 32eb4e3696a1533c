/*
 * Lists two expand types; each string code given is discarded by the constructor.
 */
package com.soltebex.sdk.appsfire.d;

public enum ExpandType {
    EXTENDED("e"),
    MINIMALE("m");

    ExpandType(String type) {
    }
}
