/*
 * Callbacks an infeed ad sends its host; each passes the ad concerned, failure and error also the
 * exception.
 */
package com.soltebex.sdk.perf.listener;

public interface MNGInfeedListener {
    void onInfeedLoaded(MNGAd ad);
    void onInfeedFailed(MNGAd ad, Exception e);
    void onInfeedError(MNGAd ad, Exception e);
    void onInfeedClicked(MNGAd ad);
}
