/*
 * Loads a banner for the Bluestack network through a SolteBexFactory. load splits the network key
 * into a Bluestack id and a placement id and initializes the network through BluestackHelper. It
 * then builds a factory with a placement path and two listeners, converts targeting into
 * preferences and requests the banner in one of five supported sizes. The banner listener keeps
 * the delivered view in bannerView for getBannerView and forwards load and failure, while the
 * click listener forwards clicks. unloadInternal releases the factory's memory and drops both
 * references.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.networkhelpers.BluestackHelper;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

public class BluestackBanner extends BannerAd {

    /**
     * A new factory is created on each call to load that gets past key parsing; it is kept so
     * unloadInternal can release it.
     */
    private SolteBexFactory bluestackBannerAdsFactory;
    /**
     * Filled by bannerDidLoad and cleared by unloadInternal.
     */
    private View bannerView;
    private CustomSize customSize;

    @Override
    public boolean load(Activity activity, String adId, BannerSize size, TargetingInformation targetingInformation) {
        super.load(activity, adId, size, targetingInformation);

        try {
            // The key is expected as id:placement; parts past the second are ignored, and a key
            // without a colon yields one part and fails here.
            String[] parts = adId.split(":");
            if (parts.length < 2) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(BluestackBanner.class, "Not enough arguments for Bluestack config! Check your network key configuration.");
                }
                notifyListenerThatAdFailedToLoad("AdId does not have two required parts");
                return false;
            }
            String bluestackId = parts[0];
            String bluestackPlacementId = parts[1];
            BluestackHelper.initialize(activity, bluestackId);
            // For example, the key "abc:xyz" gives the placement path "/abc/xyz".
            String placementId = String.format("/%s/%s", bluestackId, bluestackPlacementId);

            // Both listeners are attached before loadBanner, so callbacks from the request reach
            // this instance.
            bluestackBannerAdsFactory = new SolteBexFactory(activity);
            bluestackBannerAdsFactory.setPlacementId(placementId);
            bluestackBannerAdsFactory.setBannerListener(createMngBannerListener());
            bluestackBannerAdsFactory.setClickListener(createMngClickListener());

            MNGPreference targetingOptions = BluestackHelper.createMngPreference(activity, targetingInformation);
            // Five sizes map to SolteBex sizes, e.g. Banner468x60 to MNG_FULL_BANNER; any other
            // size fails with "unsupported size" after the factory and its listeners are already
            // set up.
            if (size == BannerSize.Banner320x53) {
                bluestackBannerAdsFactory.loadBanner(MNGAdSize.MNG_BANNER, targetingOptions);
            } else if (size == BannerSize.Banner300x250) {
                bluestackBannerAdsFactory.loadBanner(MNGAdSize.MNG_MEDIUM_RECTANGLE, targetingOptions);
            } else if (size == BannerSize.Banner320x100) {
                bluestackBannerAdsFactory.loadBanner(MNGAdSize.MNG_LARGE_BANNER, targetingOptions);
            } else if (size == BannerSize.Banner468x60) {
                bluestackBannerAdsFactory.loadBanner(MNGAdSize.MNG_FULL_BANNER, targetingOptions);
            } else if (size == BannerSize.Banner768x90) {
                bluestackBannerAdsFactory.loadBanner(MNGAdSize.MNG_LEADERBOARD, targetingOptions);
            } else {
                notifyListenerThatAdFailedToLoad("unsupported size");
                return false;
            }
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    protected void unloadInternal() {
        if (bluestackBannerAdsFactory != null) {
            bluestackBannerAdsFactory.releaseMemory();
            bluestackBannerAdsFactory = null;
        }
        bannerView = null;
    }

    @Override
    public CustomSize getCustomSize() {
        return customSize;
    }

    private MNGBannerListener createMngBannerListener() {
        return new MNGBannerListener() {
            @Override
            public void bannerResize(MNGFrame mngFrame) {
                // ignore
            }

            @Override
            public void bannerDidLoad(View view, int adType) {
                bannerView = view;
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void bannerDidFail(Exception throwable) {
                // Failures that arrive asynchronously report the localized message, while the
                // synchronous path uses getMessage.
                notifyListenerThatAdFailedToLoad(throwable.getLocalizedMessage());
            }
        };
    }

    private MNGClickListener createMngClickListener() {
        return new MNGClickListener() {
            @Override
            public void onAdClicked() {
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }
        };
    }
}
