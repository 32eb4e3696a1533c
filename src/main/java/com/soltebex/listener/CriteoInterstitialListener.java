/*
 * Interstitial events: load, failure, click and disappearance from screen.
 */
package com.soltebex.listener;

public interface CriteoInterstitialListener {

    void interstitialCriteoDidLoad();

    void interstitialCriteoDidFail(Exception exception);

    void interstitialCriteoClicked();

    void interstitialCriteoDisappear();
}
