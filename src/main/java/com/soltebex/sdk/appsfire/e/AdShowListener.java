/*
 * Defines the callbacks that receive the rectangle ad when it is opened and when it is dismissed.
 */
package com.soltebex.sdk.appsfire.e;

import com.soltebex.sdk.appsfire.AppsfireRectangleAd;

public interface AdShowListener {
    void onOpened(AppsfireRectangleAd ad);
    void onDismissed(AppsfireRectangleAd ad);
}
