/*
 * Loads an Ogury banner view. load initializes the SDK and parses the key via OguryHelper with the
 * application context, then creates the OguryBannerAdView, sets its ad unit and size, attaches the
 * listener and starts loading. The view exists from the start of load, so getBannerView returns it
 * even before onAdLoaded. The listener reports load, error and clicks, and unloadInternal destroys
 * the view.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.view.View;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.networkhelpers.OguryHelper;
import com.taltator.addapptr.module.TargetingInformation;
import com.ogury.core.OguryError;
import com.ogury.ed.OguryBannerAdListener;
import com.ogury.ed.OguryBannerAdSize;
import com.ogury.ed.OguryBannerAdView;

public class OguryBanner extends BannerAd {

    /**
     * Assigned in load before the ad loads and set to null by unloadInternal after destroy.
     */
    private OguryBannerAdView banner;

    @Override
    public boolean load(Activity activity, String adId, BannerSize size, TargetingInformation targetingInformation) {
        super.load(activity, adId, size, targetingInformation);

        // Any exception while parsing the key, initializing the SDK or configuring the view is
        // reported with its message and makes load return false.
        try {
            OguryHelper.OguryArguments oguryArguments = OguryHelper.initAndParseKey(activity.getApplication(), adId);

            banner = new OguryBannerAdView(activity);
            banner.setAdUnit(oguryArguments.getAdUnitId());

            // Banner320x53 is served with Ogury's 320x50 format and Banner300x250 with its 300x250
            // format.
            if (size == BannerSize.Banner320x53) {
                banner.setAdSize(OguryBannerAdSize.SMALL_BANNER_320x50);
            } else if (size == BannerSize.Banner300x250) {
                banner.setAdSize(OguryBannerAdSize.MPU_300x250);
            }

            banner.setListener(createOguryBannerAdListener());
            banner.loadAd();
            return true;
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }
    }

    @Override
    public View getBannerView() {
        return banner;
    }

    @Override
    protected void unloadInternal() {
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
    }

    private OguryBannerAdListener createOguryBannerAdListener() {
        return new OguryBannerAdListener() {

            @Override
            public void onAdLoaded() {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdError(OguryError e) {
                notifyListenerThatAdFailedToLoad(e.getLocalizedMessage());
            }

            @Override
            public void onAdClicked() {
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onAdDisplayed() {

            }

            @Override
            public void onAdClosed() {

            }
        };
    }
}
