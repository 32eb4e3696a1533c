// Stand-in for Smart AdServer Display SDK's SASInterstitialManager (not served on Maven Central): a well-formed placement loads a blank interstitial,
// shown in SASInterstitialActivity (a tap is the click, leaving it dismisses the ad); an invalid placement fails.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

public class SASInterstitialManager {

    public interface InterstitialListener {
        void onInterstitialAdLoaded(SASInterstitialManager manager, SASAdElement adElement);

        void onInterstitialAdFailedToLoad(SASInterstitialManager manager, Exception exception);

        void onInterstitialAdShown(SASInterstitialManager manager);

        void onInterstitialAdFailedToShow(SASInterstitialManager manager, Exception exception);

        void onInterstitialAdClicked(SASInterstitialManager manager);

        void onInterstitialAdDismissed(SASInterstitialManager manager);

        /**
         * This stub never calls this callback, whereas the real SDK reports an interstitial's
         * video events through it.
         */
        void onInterstitialAdVideoEvent(SASInterstitialManager manager, int event);
    }

    private final Context context;
    private final SASAdPlacement placement;
    private InterstitialListener listener;
    private boolean loaded;

    public SASInterstitialManager(Context context, SASAdPlacement placement) {
        this.context = context;
        this.placement = placement;
    }

    /** For a won bid: its placement's ad. */
    public SASInterstitialManager(Context context, SASBiddingAdResponse response) {
        // Only the bid's placement is kept, so loadAd runs a fresh placement check instead of
        // rendering the creative that won the bid, as the real SDK does.
        this(context, response.getAdPlacement());
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final Exception error = placement.check();
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = error == null;
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onInterstitialAdLoaded(this, new SASAdElement());
            } else {
                listener.onInterstitialAdFailedToLoad(this, error);
            }
        });
    }

    public boolean isShowable() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            if (listener != null) {
                listener.onInterstitialAdFailedToShow(this, new Exception("No interstitial to show"));
            }
            return;
        }
        loaded = false;
        SASInterstitialActivity.show(context, new SASInterstitialActivity.ShownAd() {
            public void onShown() {
                if (listener != null) {
                    listener.onInterstitialAdShown(SASInterstitialManager.this);
                }
            }

            public void onClicked() {
                if (listener != null) {
                    listener.onInterstitialAdClicked(SASInterstitialManager.this);
                }
            }

            public void onClosed() {
                if (listener != null) {
                    listener.onInterstitialAdDismissed(SASInterstitialManager.this);
                }
            }
        });
    }

    public void onDestroy() {
        listener = null;
        loaded = false;
    }
}
