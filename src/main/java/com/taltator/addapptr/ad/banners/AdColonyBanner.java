/*
 * Loads an AdColony banner under the BannerAd contract. load parses the network key into an app id
 * and a zone id, configures the SDK, maps the requested BannerSize to an AdColony size and starts
 * an asynchronous view request. The listener built by createAdColonyAdViewListener stores the
 * filled view for getBannerView and reports load, failure and clicks. unloadInternal destroys that
 * view.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.networkhelpers.AdColonyHelper;
import com.taltator.addapptr.module.TargetingInformation;

public class AdColonyBanner extends BannerAd {

    /**
     * Set only when a request is filled and cleared by unloadInternal, so it stays null while a
     * request is pending or after one failed.
     */
    private AdColonyAdView adColonyBannerView;

    @Override
    public boolean load(Activity activity, String adId, BannerSize size, TargetingInformation targetingInformation) {
        super.load(activity, adId, size, targetingInformation);

        AdColonyHelper.ParsedKey parsedKey;
        // Key parsing and SDK configuration share one try, so a malformed key or a configure error
        // is reported with the exception's message and load returns false without requesting an
        // ad.
        try {
            parsedKey = new AdColonyHelper.ParsedKey(adId);
            AdColonyHelper.configure(activity, parsedKey.getAppId());
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }

        AdColonyAdSize adColonyBannerAdSize;
        // Only three sizes have an AdColony counterpart, e.g. Banner320x53 becomes BANNER; any
        // other size, such as Banner320x100, fails at once.
        switch (size) {
            case Banner320x53:
                adColonyBannerAdSize = AdColonyAdSize.BANNER;
                break;
            case Banner300x250:
                adColonyBannerAdSize = AdColonyAdSize.MEDIUM_RECTANGLE;
                break;
            case Banner768x90:
                adColonyBannerAdSize = AdColonyAdSize.LEADERBOARD;
                break;
            default:
                notifyListenerThatAdFailedToLoad("unsupported size");
                return false;
        }

        // Returning true only means the request was started; the outcome arrives later through the
        // listener.
        AdColony.requestAdView(parsedKey.getZoneId(), createAdColonyAdViewListener(), adColonyBannerAdSize);
        return true;
    }

    @Override
    public View getBannerView() {
        return adColonyBannerView;
    }

    @Override
    public CustomSize getCustomSize() {
        return super.getCustomSize();
    }

    @Override
    protected void unloadInternal() {
        if (adColonyBannerView != null) {
            adColonyBannerView.destroy();
            adColonyBannerView = null;
        }
    }

    private AdColonyAdViewListener createAdColonyAdViewListener() {
        return new AdColonyAdViewListener() {
            @Override
            public void onRequestFilled(AdColonyAdView adColonyAdView) {
                adColonyBannerView = adColonyAdView;
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onRequestNotFilled(AdColonyZone adColonyZone) {
                notifyListenerThatAdFailedToLoad("Request not filled");
            }

            @Override
            public void onClicked(AdColonyAdView adColonyAdView) {
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }
        };
    }
}
