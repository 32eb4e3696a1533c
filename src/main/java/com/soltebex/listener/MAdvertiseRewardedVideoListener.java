/*
 * Rewarded video events, from load or error through appearance, click, and completion with a
 * reward, to closing.
 */
package com.soltebex.listener;

import com.soltebex.models.MAdvertiseVideoReward;

public interface MAdvertiseRewardedVideoListener {

    void onRewardedVideoLoaded();

    void onRewardedVideoError(Exception exception);

    void onRewardedVideoAppeared();

    void onRewardedVideoClicked();

    /** The reward may be null. */
    void onRewardedVideoCompleted(MAdvertiseVideoReward reward);

    void onRewardedVideoClosed();
}
