/*
 * Builds the interstitial's InterstitialAdView from the response the base activity holds and turns
 * the view's events into base activity calls. Errors and completion call
 * showInterstitialCloseButton, clicks call notfiyAdClicked, and the two shown events call
 * starVastVideoContainer or starVpaidContainer.
 */
package com.soltebex.sdk.perf.interstitial;

import android.view.View;

import com.soltebex.sdk.perf.base.BaseAdActivity;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.mraid.HtmlAdView;

/** Full-screen Perf interstitial: the ad of InterstitialCache in an InterstitialAdView. */
public class MNGInterstitialAdActivity extends BaseAdActivity {

    private InterstitialAdView adView;

    @Override
    public View getAdView() {
        // Each call replaces the field, so onDestroy destroys only the last view built.
        adView = new InterstitialAdView(this, mAdResponse, new MNGAdListener() {
            @Override
            public void onError(MNGAd ad, Exception e) {
                showInterstitialCloseButton();
            }

            @Override
            public void onAdLoaded(MNGAd ad) {
            }

            @Override
            public void onAdClicked(MNGAd ad) {
                notfiyAdClicked();
            }

            @Override
            public void notfiyAdCompleted(MNGAd ad) {
                // Completion is reported before showInterstitialCloseButton is called.
                MNGInterstitialAdActivity.this.notfiyAdCompleted();
                showInterstitialCloseButton();
            }

            @Override
            public void onAdShown() {
                starVastVideoContainer();
            }

            @Override
            public void onAdShownVpaid() {
                starVpaidContainer();
            }
        }, new HtmlAdView.HtmlAdConfig(), null, null);
        return adView;
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before super.onDestroy runs.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }
}
