// Stand-in for Google Mobile Ads' (v20+) FullScreenContentCallback (play-services-ads, not served in a usable version): a full-screen ad's show events.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
