// Stand-in for the Ogury Ads SDK's error (com.ogury.core.OguryError).
package com.ogury.core;

public class OguryError extends Exception {
    public OguryError(String message) {
        super(message);
    }
}
