// Stand-in for Google Mobile Ads' (v20+) NativeAdView (play-services-ads, not served in a usable version): the root of a native ad's views;
// a tap on its call-to-action view is the ad's click.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    private NativeAd nativeAd;
    private View callToActionView;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
        view.setOnClickListener(v -> {
            if (nativeAd != null) {
                nativeAd.recordClick();
            }
        });
    }

    public void destroy() {
        nativeAd = null;
        if (callToActionView != null) {
            callToActionView.setOnClickListener(null);
        }
    }
}
