/*
 * Wraps one square view of a loaded ad. The constructor builds the view, wires its click and
 * starts impression tracking before the caller attaches the view. A click opens the ad, then
 * reports onOpened and onDismissed together.
 */
package com.soltebex.sdk.appsfire;

import android.view.View;

import com.soltebex.sdk.appsfire.d.AdShape;
import com.soltebex.sdk.appsfire.e.AdShowListener;
import com.soltebex.sdk.appsfire.nativeview.BannerAd;
import com.soltebex.sdk.appsfire.nativeview.DefaultBannerAd;
import com.soltebex.sdk.perf.util.MNGAdSize;

/** Appsfire "sashimi" rectangle: the square layout of a loaded ad; a click opens the ad and dismisses the rectangle. */
public class AppsfireRectangleAd {

    private final MNGSashimiAdDisplayable ad;
    private DefaultBannerAd view;
    private AdShowListener listener;

    AppsfireRectangleAd(final MNGSashimiAdDisplayable ad, MNGAdSize size) {
        this.ad = ad;
        view = ad.createView(AdShape.SQUARE, size);
        view.setEventListener(new BannerAd.Listener() {
            @Override
            public void onAdLoaded(BannerAd banner) {
            }

            @Override
            public void onAdClicked(BannerAd banner) {
                ad.open();
                if (listener != null) {
                    listener.onOpened(AppsfireRectangleAd.this);
                    listener.onDismissed(AppsfireRectangleAd.this);
                }
            }
        });
        view.startImpressionTracking();
    }

    /**
     * Can be set after construction, because the listener is read only when a click happens.
     */
    public void setListener(AdShowListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    /**
     * After release, getView returns null; the wrapped ad itself is not destroyed here.
     */
    public void release() {
        if (view != null) {
            view.destroy();
            view = null;
        }
    }
}
