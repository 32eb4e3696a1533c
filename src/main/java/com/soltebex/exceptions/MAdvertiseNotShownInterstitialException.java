/*
 * Signals that an interstitial was not shown, with error code 9.
 */
package com.soltebex.exceptions;

public class MAdvertiseNotShownInterstitialException extends MAdvertiseException {
    public MAdvertiseNotShownInterstitialException() {
        super("Interstitial is not shown");
    }

    @Override
    public int getErrorCode() {
        return 9;
    }
}
