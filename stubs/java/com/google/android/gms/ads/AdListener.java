// Stand-in for Google Mobile Ads' (v20+) AdListener (play-services-ads, not served in a usable version): a banner's or a native loader's events.
package com.google.android.gms.ads;

/**
 * No onAdOpened, onAdClosed or onAdImpression here, unlike Google's AdListener.
 */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
