// Stand-in for Google Mobile Ads' (v20+) AdManagerInterstitialAdLoadCallback (play-services-ads, not served in a usable version).
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {

    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
