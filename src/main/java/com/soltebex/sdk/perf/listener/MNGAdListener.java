/*
 * Callbacks a Perf ad uses to report errors, loading, clicks, completion and display.
 */
package com.soltebex.sdk.perf.listener;

public interface MNGAdListener {
    void onError(MNGAd ad, Exception e);
    void onAdLoaded(MNGAd ad);
    void onAdClicked(MNGAd ad);
    void notfiyAdCompleted(MNGAd ad);
    void onAdShown();
    void onAdShownVpaid();
}
