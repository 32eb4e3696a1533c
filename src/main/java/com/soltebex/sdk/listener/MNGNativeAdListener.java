/*
 * Callbacks through which MNGNativeAd reports a loaded ad, a click or a failure.
 */
package com.soltebex.sdk.listener;

import com.soltebex.sdk.nativead.MNGNativeAd;

public interface MNGNativeAdListener {
    void onAdLoaded(MNGNativeAd ad);
    void onAdClicked(MNGNativeAd ad);
    void onError(MNGNativeAd ad, Exception e);
}
