/*
 * Callbacks telling the host when an interstitial ad is shown and when it is dismissed.
 */
package com.soltebex.sdk.perf.listener;

public interface MNGInterstitialAdListener {
    void onInterstitialDismissed(MNGAd ad);
    void onInterstitialDisplayed(MNGAd ad);
}
