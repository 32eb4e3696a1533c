/*
 * Defines the callbacks that receive the AppsfireInterstitialAd when it starts, pauses and stops.
 */
package com.soltebex.sdk.appsfire.e;

import com.soltebex.sdk.appsfire.AppsfireInterstitialAd;

public interface AdLifecycleListener {
    void onStart(AppsfireInterstitialAd ad);
    void onPause(AppsfireInterstitialAd ad);
    void onStop(AppsfireInterstitialAd ad);
}
