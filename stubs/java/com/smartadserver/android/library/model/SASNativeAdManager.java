// Stand-in for Smart AdServer Display SDK's SASNativeAdManager (not served on Maven Central): a well-formed placement loads a blank native ad, an invalid one fails.
package com.smartadserver.android.library.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SASNativeAdManager {

    public interface NativeAdListener {
        void onNativeAdLoaded(SASNativeAdElement nativeAdElement);

        void onNativeAdFailedToLoad(Exception exception);
    }

    private final SASAdPlacement placement;
    private NativeAdListener listener;

    public SASNativeAdManager(Context context, SASAdPlacement placement) {
        this.placement = placement;
    }

    public void setNativeAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadNativeAd() {
        final Exception error = placement.check();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onNativeAdLoaded(new SASNativeAdElement(placement.clickUrl()));
            } else {
                listener.onNativeAdFailedToLoad(error);
            }
        });
    }

    public void onDestroy() {
        listener = null;
    }
}
