/*
 * Loads and shows a full-screen ad through the SolteBex SDK, as either an interstitial or a
 * rewarded video chosen by the ad id. load parses the colon-separated id, initialises the SDK once
 * through BluestackHelper, builds targeting preferences and starts the request. SDK callbacks then
 * report load, failure, click, display and reward to the base class listener. showInternal only
 * works after a successful load callback, and unloadInternal releases the SDK object that was
 * created.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.ad.networkhelpers.BluestackHelper;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;
import com.soltebex.MAdvertiseRewardedVideo;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MAdvertiseRewardedVideoListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.util.MNGPreference;

public class BluestackFullscreen extends FullscreenAd {

    /**
     * Set only when the ad type is not a rewarded video; showInternal checks it before the
     * rewarded object.
     */
    SolteBexFactory solteBexInterstitialAdsFactory;
    /**
     * Set only for the "RewardedVideo" type, which is compared case-insensitively.
     */
    MAdvertiseRewardedVideo mAdvertiseRewardedVideo;

    @Override
    public boolean load(final Activity activity, final String adId, BannerSize screenSize, TargetingInformation targetingInformation) {

        super.load(activity, adId, screenSize, targetingInformation);
        // split drops trailing empty strings, so "app1:" gives one part and fails the check below.
        String[] idParts = adId.split(":");
        final String appIdInUse;
        String placementNameInUse;
        String adType;

        if (idParts.length < 2) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(BluestackFullscreen.class, "Not enough arguments for Bluestack config! Check your network key configuration.");
                }
                notifyListenerThatAdFailedToLoad("AdId does not have two required parts");
                return false;
        } else if (idParts.length == 2) {
            adType = "Fullscreen";
            appIdInUse = idParts[0];
            placementNameInUse = idParts[1];
        } else {
            adType = idParts[0];
            appIdInUse = idParts[1];
            placementNameInUse = idParts[2];
        }

        try {
            // Throws if the SDK was already started with a different app id; the catch below turns
            // that into a load failure carrying the exception message.
            BluestackHelper.initialize(activity, appIdInUse);
            // Builds the placement path, e.g. app1 and place1 give "/app1/place1".
            String placementId = String.format("/%s/%s", appIdInUse, placementNameInUse);
            // May be null when there is neither a location nor targeting information; the null is
            // passed to the load calls unchanged.
            MNGPreference preference = BluestackHelper.createMngPreference(activity, targetingInformation);
            if (adType.equalsIgnoreCase("RewardedVideo")) {
                mAdvertiseRewardedVideo = new MAdvertiseRewardedVideo(activity);
                mAdvertiseRewardedVideo.setPlacementId(placementId);
                mAdvertiseRewardedVideo.setRewardedVideoListener(createMAdvertiseRewardedVideoListener());
                mAdvertiseRewardedVideo.loadRewardedVideo(preference);

            } else {
                solteBexInterstitialAdsFactory = new SolteBexFactory(activity);
                solteBexInterstitialAdsFactory.setPlacementId(placementId);
                solteBexInterstitialAdsFactory.setInterstitialListener(createMngInterstitialListener());
                solteBexInterstitialAdsFactory.setClickListener(createMngClickListener());
                solteBexInterstitialAdsFactory.loadInterstitial(preference, false);
            }
            // True only means the request started; the real outcome arrives later through the
            // listeners.
            return true;
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
        }
        return false;
    }

    @Override
    protected boolean showInternal() {
        // The interstitial path reports pause and shown itself once display succeeds, while the
        // rewarded path leaves that to onRewardedVideoAppeared.
        if (solteBexInterstitialAdsFactory != null && solteBexInterstitialAdsFactory.isInterstitialReady()) {
            if (solteBexInterstitialAdsFactory.displayInterstitial()) {
                notifyListenerPauseForAd();
                notifyListenerThatAdIsShown();
                return true;
            }
        } else if (mAdvertiseRewardedVideo != null && mAdvertiseRewardedVideo.isRewardedVideoReady()) {
            return mAdvertiseRewardedVideo.showRewardedVideo();
        }
        // Reached when nothing is ready or the interstitial display call returned false.
        return false;
    }

    @Override
    protected void unloadInternal() {
        // Nulling the field after release keeps showInternal from using a released object.
        if (solteBexInterstitialAdsFactory != null) {
            solteBexInterstitialAdsFactory.releaseMemory();
            solteBexInterstitialAdsFactory = null;
        } else if (mAdvertiseRewardedVideo != null) {
            mAdvertiseRewardedVideo.releaseMemory();
            mAdvertiseRewardedVideo = null;
        }
    }

    private MNGInterstitialListener createMngInterstitialListener() {
        return new MNGInterstitialListener() {
            @Override
            public void interstitialDidLoad() {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void interstitialDidFail(Exception e) {
                notifyListenerThatAdFailedToLoad(e.getLocalizedMessage());
            }

            @Override
            public void interstitialDisappear() {
            }
        };
    }

    private MAdvertiseRewardedVideoListener createMAdvertiseRewardedVideoListener() {
        return new MAdvertiseRewardedVideoListener() {
            @Override
            public void onRewardedVideoError(Exception e) {
                notifyListenerThatAdFailedToLoad(e.getLocalizedMessage());
            }

            @Override
            public void onRewardedVideoLoaded() {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onRewardedVideoClicked() {
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onRewardedVideoAppeared() {
                notifyListenerPauseForAd();
                notifyListenerThatAdIsShown();
            }

            @Override
            public void onRewardedVideoCompleted(MAdvertiseVideoReward reward) {
                if (reward != null) {
                    // The reward amount is passed on as a string, e.g. an amount of 5 becomes "5";
                    // a missing reward still counts as earned, with a null reward.
                    notifyListenerThatUserEarnedIncentive(new AATKitReward(reward.getType(), String.valueOf(reward.getAmount())));
                } else {
                    notifyListenerThatUserEarnedIncentive(null);
                }
            }

            @Override
            public void onRewardedVideoClosed() {
            }
        };
    }

    private MNGClickListener createMngClickListener() {
        return new MNGClickListener() {
            @Override
            public void onAdClicked() {
                notifyListenerThatAdWasClicked();
            }
        };
    }

}
