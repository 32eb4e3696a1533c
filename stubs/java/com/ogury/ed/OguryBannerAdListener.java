// Stand-in for the Ogury Ads SDK's banner listener (com.ogury.ed.OguryBannerAdListener).
package com.ogury.ed;

import com.ogury.core.OguryError;

public interface OguryBannerAdListener {
    void onAdLoaded();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();

    void onAdError(OguryError error);
}
