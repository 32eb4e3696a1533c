/*
 * Interstitial events: loaded, failed, and disappeared from screen.
 */
package com.soltebex.listener;

public interface MNGInterstitialListener {

    void interstitialDidLoad();

    void interstitialDidFail(Exception exception);

    void interstitialDisappear();
}
