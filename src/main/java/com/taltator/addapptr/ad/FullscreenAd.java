package com.taltator.addapptr.ad;

import android.util.Log;

import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.module.Logger;

/** Base of the fullscreen adapters (interstitial, rewarded): show() asks the network to show the loaded ad. */
public abstract class FullscreenAd extends Ad {

    public boolean show() {
        return showInternal();
    }

    protected abstract boolean showInternal();

    protected void notifyListenerThatAdIsShown() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Ad shown");
        }
    }

    protected void notifyListenerThatUserEarnedIncentive(final AATKitReward reward) {
        post(listener -> listener.onUserEarnedIncentive(this, reward));
    }
}
