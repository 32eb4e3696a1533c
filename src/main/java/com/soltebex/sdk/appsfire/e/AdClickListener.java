/*
 * Defines the callbacks for an ad being clicked and being closed; neither callback receives any
 * arguments.
 */
package com.soltebex.sdk.appsfire.e;

public interface AdClickListener {
    void onAdClicked();
    void onAdClosed();
}
