package com.taltator.addapptr;

import android.content.Context;
import android.widget.FrameLayout;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.BannerAd;

/** A loaded banner as a {@link BannerCache} hands it out: the network's view in a layout; destroy() frees the ad. */
public class BannerPlacementLayout extends FrameLayout {
    private final BannerAd ad;
    private Ad.ExpirationListener expirationListener;

    BannerPlacementLayout(Context context, BannerAd ad) {
        super(context);
        this.ad = ad;
        addView(ad.getBannerView());
    }

    /** Set by the cache; told if the banner expires (none of the networks here expires its banners). */
    public void setExpirationListener(Ad.ExpirationListener expirationListener) {
        this.expirationListener = expirationListener;
    }

    public void destroy() {
        expirationListener = null;
        removeAllViews();
        ad.unload();
    }
}
