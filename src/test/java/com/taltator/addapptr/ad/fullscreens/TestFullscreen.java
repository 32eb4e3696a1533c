package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;

import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.TargetingInformation;

/** The fullscreen adapter of the tests' network "Test": loads at once; showing pauses for the ad and rewards. */
public class TestFullscreen extends FullscreenAd {

    @Override
    public boolean load(Activity activity, String adId, BannerSize size, TargetingInformation targetingInformation) {
        super.load(activity, adId, size, targetingInformation);
        // Reported before load returns, so the listener has heard "loaded" by the time load
        // returns true.
        notifyListenerThatAdWasLoaded();
        return true;
    }

    @Override
    protected boolean showInternal() {
        // In this order the listener sees the pause before the ad counts as shown and before the
        // reward.
        notifyListenerPauseForAd();
        notifyListenerThatAdIsShown();
        // Reward "coins" with value "5".
        notifyListenerThatUserEarnedIncentive(new AATKitReward("coins", "5"));
        return true;
    }

    @Override
    protected void unloadInternal() {
    }
}
