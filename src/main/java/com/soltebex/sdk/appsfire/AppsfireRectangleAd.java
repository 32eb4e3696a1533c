package com.soltebex.sdk.appsfire;

import android.view.View;
import android.widget.RelativeLayout;

import com.soltebex.sdk.appsfire.d.AdShape;
import com.soltebex.sdk.appsfire.e.AdShowListener;
import com.soltebex.sdk.appsfire.nativeview.BannerAd;
import com.soltebex.sdk.appsfire.nativeview.DefaultBannerAd;
import com.soltebex.sdk.perf.base.AdViewBase;
import com.soltebex.sdk.perf.util.MNGAdSize;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;

/** Appsfire "sashimi" rectangle: the square layout of a loaded ad; a click opens the ad and dismisses the rectangle. */
public class AppsfireRectangleAd {

    private final MNGSashimiAdDisplayable ad;
    private DefaultBannerAd view;
    private AdShowListener listener;

    AppsfireRectangleAd(final MNGSashimiAdDisplayable ad, MNGAdSize size) {
        this.ad = ad;
        view = new DefaultBannerAd(ad.getContext(), new AdViewBase.AdViewListener() {
            @Override
            public void onImpression(ViewabilityTracker tracker) {
                ad.getAdResponse().fireUrlImpressions();
                if (tracker != null) {
                    tracker.scheduleFinish(ad.getAdResponse().getAdIndex());
                }
            }
        }, ad.getAdResponse());
        int width = size.getWidth() == -1 ? MNGUtils2.getScreenWidthDp(ad.getContext()) : size.getWidth();
        int w = (int) MNGUtils2.dpToPx(width, ad.getContext()), h = (int) MNGUtils2.dpToPx(size.getHeight(), ad.getContext());
        view.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        view.setViewType(AdShape.SQUARE);
        view.loadAd(ad.getIconPath(), ad.getScreenshotPath(), w, h);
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

    public void setListener(AdShowListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    public void release() {
        if (view != null) {
            view.destroy();
            view = null;
        }
    }
}
