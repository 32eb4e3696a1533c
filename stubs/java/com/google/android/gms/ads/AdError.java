// Stand-in for Google Mobile Ads' (v20+) AdError (play-services-ads, not served in a usable version): an error's code and message.
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return message + " (code " + code + ")";
    }
}
