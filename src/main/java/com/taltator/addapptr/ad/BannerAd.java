package com.taltator.addapptr.ad;

import android.view.View;

/** Base of the banner adapters: the loaded banner's view. */
public abstract class BannerAd extends Ad {

    /** A banner size a network chose other than the requested one; none of the networks here does. */
    public class CustomSize {
    }

    public abstract View getBannerView();

    public CustomSize getCustomSize() {
        return null;
    }
}
