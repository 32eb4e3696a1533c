/*
 * A FrameLayout that loads one native ad per placement and shows it as a banner of the given size,
 * replacing the previous ad and view on each load. load copies the targeting set beforehand onto a
 * new MNGSashimiAdDisplayable. When that ad loads, show swaps in a fresh banner view, wires its
 * events to the listener and starts impression tracking. With automatic refresh on and a positive
 * refresh time in the ad response, show schedules the next load on the main-thread handler; load
 * and release cancel anything pending there.
 */
package com.soltebex.sdk.appsfire;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.soltebex.sdk.appsfire.d.AdShape;
import com.soltebex.sdk.appsfire.nativeview.BannerAd;
import com.soltebex.sdk.appsfire.nativeview.DefaultBannerAd;
import com.soltebex.sdk.appsfire.e.AdLoadListener;
import com.soltebex.sdk.listener.MNGNativeAdListener;
import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.util.AdGender;
import com.soltebex.sdk.perf.util.MNGAdSize;

/**
 * Appsfire app-install banner (50 or 90 dp high). The listener hears onReady when the banner is shown,
 * onLoadFailed when no ad came, and onLoaded when a click has loaded the ad's target.
 */
public class AppsfireBannerAd extends FrameLayout {

    private final MNGAdSize size;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MNGSashimiAdDisplayable ad;
    private DefaultBannerAd banner;
    private AdLoadListener listener;
    /**
     * Checked each time an ad is shown, so turning it off stops the refresh chain after the
     * current ad.
     */
    private boolean refresh;
    /**
     * Targeting values are copied onto the ad in load, so setters called later only affect the
     * next load.
     */
    private String placementId, keyWord, age;
    private Location location;
    private AdGender gender;

    public AppsfireBannerAd(Context context, MNGAdSize size) {
        super(context);
        this.size = size;
    }

    public void setRefreshAutomatically(boolean refresh) {
        this.refresh = refresh;
    }

    public void setHimonoListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setGender(AdGender gender) {
        this.gender = gender;
    }

    public void load(String placementId) {
        // Cancels a refresh still waiting, so an explicit load does not trigger a second reload
        // soon after; the previous ad is destroyed before the new one is built.
        handler.removeCallbacksAndMessages(null);
        this.placementId = placementId;
        if (ad != null) {
            ad.destroy();
        }
        ad = new MNGSashimiAdDisplayable(getContext(), placementId);
        ad.setKeyWord(keyWord);
        ad.setAge(age);
        ad.setLocation(location);
        ad.setGender(gender);
        ad.setNativeAdListener(new MNGNativeAdListener() {
            @Override
            public void onAdLoaded(MNGNativeAd loaded) {
                show();
            }

            @Override
            public void onAdClicked(MNGNativeAd clicked) {
            }

            @Override
            public void onError(MNGNativeAd failed, Exception e) {
                // Failures go only to onLoadFailed and schedule no refresh, so with automatic
                // refresh the chain stops here until load is called again.
                if (listener != null) {
                    listener.onLoadFailed(AppsfireBannerAd.this, e);
                }
            }
        });
        ad.loadAd();
    }

    private void show() {
        // The old banner is destroyed and removed before the new one is added, so the layout holds
        // one banner at a time.
        if (banner != null) {
            banner.destroy();
            removeView(banner);
        }
        // Captured so that a click opens the ad this banner was built from, even after a later
        // load has replaced the field.
        final MNGSashimiAdDisplayable shown = ad;
        banner = ad.createView(AdShape.BANNER, size);
        addView(banner);
        banner.setEventListener(new BannerAd.Listener() {
            @Override
            public void onAdLoaded(BannerAd view) {
                if (listener != null) {
                    listener.onReady(AppsfireBannerAd.this);
                }
            }

            @Override
            public void onAdClicked(BannerAd view) {
                // The click opens the ad first, then reports onLoaded.
                shown.open();
                if (listener != null) {
                    listener.onLoaded(AppsfireBannerAd.this);
                }
            }
        });
        banner.startImpressionTracking();
        // Example: with refresh on and a response refresh of 30000, the same placement reloads 30
        // s later; 0 or below never reloads.
        int millis = ad.getAdResponse().getRefresh();
        if (refresh && millis > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    load(placementId);
                }
            }, millis);
        }
    }

    public void release() {
        // Cancels the pending refresh first, so it cannot load a new ad after release.
        handler.removeCallbacksAndMessages(null);
        listener = null;
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
        if (banner != null) {
            banner.destroy();
            removeView(banner);
            banner = null;
        }
    }
}
