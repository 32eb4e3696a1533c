/*
 * Defines the callbacks that report a banner ad loading, failing to load with its exception, and
 * becoming ready.
 */
package com.soltebex.sdk.appsfire.e;

import com.soltebex.sdk.appsfire.AppsfireBannerAd;

public interface AdLoadListener {
    void onLoaded(AppsfireBannerAd ad);
    void onLoadFailed(AppsfireBannerAd ad, Exception exception);
    void onReady(AppsfireBannerAd ad);
}
