// Stand-in for Smart AdServer Display SDK's SASInterstitialManager (not served on Maven Central): a well-formed placement loads a blank interstitial, shown as a full-screen dialog (a tap is the click, closing it dismisses the ad); an invalid placement fails.
package com.smartadserver.android.library.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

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

        void onInterstitialAdVideoEvent(SASInterstitialManager manager, int event);
    }

    private final Context context;
    private final SASAdPlacement placement;
    private InterstitialListener listener;
    private boolean loaded;
    private Dialog dialog;

    public SASInterstitialManager(Context context, SASAdPlacement placement) {
        this.context = context;
        this.placement = placement;
    }

    /** For a won bid: its placement's ad. */
    public SASInterstitialManager(Context context, SASBiddingAdResponse response) {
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
        View ad = new View(context);
        ad.setOnClickListener(view -> {
            if (listener != null) {
                listener.onInterstitialAdClicked(this);
            }
        });
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onInterstitialAdDismissed(this);
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onInterstitialAdShown(this);
        }
    }

    public void onDestroy() {
        listener = null;
        loaded = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
