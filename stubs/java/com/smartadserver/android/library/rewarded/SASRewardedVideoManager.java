// Stand-in for Smart AdServer Display SDK's SASRewardedVideoManager (not served on Maven Central): a well-formed placement loads a blank rewarded
// video, shown in SASInterstitialActivity; the blank video ends at once and grants its reward (1 "reward"), a tap is the click, leaving the
// activity closes the ad. An invalid placement fails.
package com.smartadserver.android.library.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.ui.SASInterstitialActivity;

public class SASRewardedVideoManager {

    public interface RewardedVideoListener {
        void onRewardedVideoAdLoaded(SASRewardedVideoManager manager, SASAdElement adElement);

        void onRewardedVideoAdFailedToLoad(SASRewardedVideoManager manager, Exception exception);

        void onRewardedVideoAdShown(SASRewardedVideoManager manager);

        void onRewardedVideoAdFailedToShow(SASRewardedVideoManager manager, Exception exception);

        void onRewardedVideoAdClosed(SASRewardedVideoManager manager);

        void onRewardReceived(SASRewardedVideoManager manager, SASReward reward);

        void onRewardedVideoAdClicked(SASRewardedVideoManager manager);

        /**
         * This stub never calls this or the end-card callback, whereas the real SDK reports video
         * events and end-card display through them.
         */
        void onRewardedVideoEvent(SASRewardedVideoManager manager, int event);

        void onRewardedVideoEndCardDisplayed(SASRewardedVideoManager manager, ViewGroup endCard);
    }

    private final Context context;
    private final SASAdPlacement placement;
    private RewardedVideoListener listener;
    private boolean loaded;

    public SASRewardedVideoManager(Context context, SASAdPlacement placement) {
        this.context = context;
        this.placement = placement;
    }

    /** For a won bid: its placement's ad. */
    public SASRewardedVideoManager(Context context, SASBiddingAdResponse response) {
        // Only the bid's placement is kept, so loadRewardedVideo runs a fresh placement check
        // instead of playing the creative that won the bid.
        this(context, response.getAdPlacement());
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public void loadRewardedVideo() {
        final Exception error = placement.check();
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = error == null;
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onRewardedVideoAdLoaded(this, new SASAdElement());
            } else {
                listener.onRewardedVideoAdFailedToLoad(this, error);
            }
        });
    }

    public boolean hasRewardedVideo() {
        return loaded;
    }

    public void showRewardedVideo() {
        if (!loaded) {
            if (listener != null) {
                listener.onRewardedVideoAdFailedToShow(this, new Exception("No rewarded video to show"));
            }
            return;
        }
        loaded = false;
        SASInterstitialActivity.show(context, new SASInterstitialActivity.ShownAd() {
            public void onShown() {
                if (listener != null) {
                    listener.onRewardedVideoAdShown(SASRewardedVideoManager.this);
                    // The reward arrives together with the shown callback and is always 1
                    // "reward", whereas the real SDK grants the ad's reward once the video has
                    // played.
                    listener.onRewardReceived(SASRewardedVideoManager.this, new SASReward("reward", 1));
                }
            }

            public void onClicked() {
                if (listener != null) {
                    listener.onRewardedVideoAdClicked(SASRewardedVideoManager.this);
                }
            }

            public void onClosed() {
                if (listener != null) {
                    listener.onRewardedVideoAdClosed(SASRewardedVideoManager.this);
                }
            }
        });
    }

    public void onDestroy() {
        listener = null;
        loaded = false;
    }
}
