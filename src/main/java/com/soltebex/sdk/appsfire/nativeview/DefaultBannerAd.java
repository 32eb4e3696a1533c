/*
 * A concrete banner ad that adds no behaviour, handing construction and loading straight to
 * BannerAd.
 */
package com.soltebex.sdk.appsfire.nativeview;

import android.content.Context;

import com.soltebex.sdk.perf.base.AdViewBase;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;

public class DefaultBannerAd extends BannerAd {

    public DefaultBannerAd(Context context, AdViewBase.AdViewListener adViewListener, MNGRequestAdResponse adResponse) {
        super(context, adViewListener, adResponse);
    }

    @Override
    public void loadAd(String iconURL,String screenshotURL, int w, int h) {
        // Icon, screenshot URLs and size pass through unchanged, so loading follows BannerAd
        // exactly.
        super.loadAd(iconURL, screenshotURL,w, h);
}}
