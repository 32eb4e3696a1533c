/*
 * Adapts the interstitial cache into a rewarded-video API. The constructor installs a private
 * Relay as the superclass listener, and Relay forwards each ad and interstitial callback to the
 * MAdvertiseRewardedVideoListener stored by setListener. Every callback reads that field when it
 * fires, so a listener that is null or set late simply misses earlier events. On completion the
 * reward is built from the video settings of the current ad response.
 */
package com.soltebex.sdk.perf.rewardedvideo;

import android.content.Context;

import com.soltebex.listener.MAdvertiseRewardedVideoListener;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.sdk.perf.interstitial.InterstitialCache;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.listener.MNGInterstitialAdListener;
import com.soltebex.sdk.perf.video.util.MNGVideoSettings;

/** Perf rewarded video: a video interstitial whose completion earns the reward of its video settings. */
public class RewardedVideoAd extends InterstitialCache {

    /**
     * Null until setListener is called; every Relay method checks it before forwarding.
     */
    private MAdvertiseRewardedVideoListener rewardedListener;

    public RewardedVideoAd(Context context, String adUnitId) {
        super(context, adUnitId);
        // Relay becomes the superclass listener; the setListener below only stores the rewarded
        // listener that Relay forwards to.
        super.setListener(new Relay());
    }

    public void setListener(MAdvertiseRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    /**
     * Returns null when there is no ad response, no video settings or no reward. An amount that
     * does not parse, null included, becomes 0 instead of failing, so amount "5" with currency
     * "USD" gives 5.0 USD, while "five" gives 0.0.
     */
    private MAdvertiseVideoReward reward() {
        MNGVideoSettings settings = getAdResponse() != null ? getAdResponse().getVideoSettings() : null;
        MAdvertiseReward reward = settings != null ? settings.getReward() : null;
        if (reward == null) {
            return null;
        }
        double amount;
        try {
            amount = Double.parseDouble(reward.getAmount());
        } catch (RuntimeException e) {
            amount = 0;
        }
        return new MAdvertiseVideoReward(reward.getCurrency(), amount);
    }

    private class Relay implements MNGAdListener, MNGInterstitialAdListener {
        public void onAdLoaded(MNGAd ad) {
            if (rewardedListener != null) rewardedListener.onRewardedVideoLoaded();
        }

        public void onError(MNGAd ad, Exception e) {
            if (rewardedListener != null) rewardedListener.onRewardedVideoError(e);
        }

        public void onAdClicked(MNGAd ad) {
            if (rewardedListener != null) rewardedListener.onRewardedVideoClicked();
        }

        /**
         * The reward is read at completion, from whatever ad response the superclass holds at that
         * moment.
         */
        public void notfiyAdCompleted(MNGAd ad) {
            if (rewardedListener != null) rewardedListener.onRewardedVideoCompleted(reward());
        }

        public void onInterstitialDisplayed(MNGAd ad) {
            if (rewardedListener != null) rewardedListener.onRewardedVideoAppeared();
        }

        public void onInterstitialDismissed(MNGAd ad) {
            if (rewardedListener != null) rewardedListener.onRewardedVideoClosed();
        }

        /**
         * These have no rewarded counterpart, so nothing is forwarded.
         */
        public void onAdShown() {
        }

        public void onAdShownVpaid() {
        }
    }
}
