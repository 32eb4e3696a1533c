// Stand-in for Smart AdServer Display SDK's SASBannerView (not served on Maven Central): a well-formed placement loads a blank banner (this view; a tap on it is the ad's click), an invalid one fails. A won bid (SASBiddingAdResponse) loads its placement's ad.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

public class SASBannerView extends FrameLayout {

    public interface BannerListener {
        void onBannerAdLoaded(SASBannerView bannerView, SASAdElement adElement);

        void onBannerAdFailedToLoad(SASBannerView bannerView, Exception exception);

        void onBannerAdClicked(SASBannerView bannerView);

        void onBannerAdExpanded(SASBannerView bannerView);

        void onBannerAdCollapsed(SASBannerView bannerView);

        void onBannerAdResized(SASBannerView bannerView);

        void onBannerAdClosed(SASBannerView bannerView);

        void onBannerAdVideoEvent(SASBannerView bannerView, int event);
    }

    private BannerListener listener;

    public SASBannerView(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(SASAdPlacement placement) {
        final Exception error = placement.check();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (error == null) {
                // A tap only notifies the listener here; the Smart SDK also opens the ad's click
                // URL.
                setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onBannerAdClicked(this);
                    }
                });
                listener.onBannerAdLoaded(this, new SASAdElement());
            } else {
                listener.onBannerAdFailedToLoad(this, error);
            }
        });
    }

    /** Renders a won bid: its placement's blank ad. */
    public void loadAd(SASBiddingAdResponse response) {
        loadAd(response.getAdPlacement());
    }

    public void onDestroy() {
        listener = null;
        setOnClickListener(null);
    }
}
