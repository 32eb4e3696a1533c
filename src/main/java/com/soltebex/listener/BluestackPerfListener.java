package com.soltebex.listener;

import com.soltebex.sdk.perf.request.MNGRequestAdResponse;

/** Receives the Perf ad server's answers that carry a bid, instead of the ad being shown at once. */
public interface BluestackPerfListener {
    void bannerAdResponse(MNGRequestAdResponse response);
    void interstitialAdResponse(MNGRequestAdResponse response);
    void nativeAdResponse(MNGRequestAdResponse response);
    void infeedAdResponse(MNGRequestAdResponse response);
    void rewardedVideoAdResponse(MNGRequestAdResponse response);
}
