/*
 * Shows a loaded ad full-screen through MNGNativeAdActivity and maps its events to an
 * AdLifecycleListener. onStart fires right after the activity is asked to show, onPause after a
 * click has opened the ad, and onStop when it is closed.
 */
package com.soltebex.sdk.appsfire;

import com.soltebex.sdk.appsfire.e.AdClickListener;
import com.soltebex.sdk.appsfire.e.AdLifecycleListener;
import com.soltebex.sdk.nativead.MNGNativeAdActivity;

/** Full-screen Appsfire ad: started on show, paused when the user leaves through its button, stopped when closed. */
public class AppsfireInterstitialAd {

    private final MNGSashimiAdDisplayable ad;
    private AdLifecycleListener listener;

    /**
     * Built by MNGSashimiAdDisplayable.createInterstitialAd; show reads that ad's response and
     * image paths, so the ad needs to have loaded first.
     */
    AppsfireInterstitialAd(MNGSashimiAdDisplayable ad) {
        this.ad = ad;
    }

    public void setListener(AdLifecycleListener listener) {
        this.listener = listener;
    }

    public void show() {
        MNGNativeAdActivity.show(ad.getContext(), ad.getAdResponse(), ad.getIconPath(), ad.getScreenshotPath(), new AdClickListener() {
            @Override
            public void onAdClicked() {
                ad.open();
                if (listener != null) {
                    listener.onPause(AppsfireInterstitialAd.this);
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onStop(AppsfireInterstitialAd.this);
                }
            }
        });
        // onStart comes after the show call, so the listener must be set before show to hear it.
        if (listener != null) {
            listener.onStart(this);
        }
    }
}
