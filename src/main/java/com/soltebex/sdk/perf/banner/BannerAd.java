/*
 * Banner view that fetches an ad of its size, renders it in a child AdViewContainer, and forwards
 * that container's events to the app's listener as coming from the banner. loadAd runs an
 * AdRequestThread and posts its success or failure through handler; success replaces any earlier
 * container with a new one built from the response. When the container reports the impression, the
 * banner fires impression URLs, schedules the end of viewability tracking, loads an
 * ImpressionWebView and saves the ad id. destroy cancels the request, tears down both child
 * objects and removes the banner from its parent.
 */
package com.soltebex.sdk.perf.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.soltebex.sdk.perf.base.AdViewBase;
import com.soltebex.sdk.perf.base.BaseAdView;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.request.AdRequestThread;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.util.AdPreferences;
import com.soltebex.sdk.perf.util.ImpressionWebView;
import com.soltebex.sdk.perf.util.MNGAdSize;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;

/** Perf banner: requests an ad of its size and shows it in an AdViewContainer. */
public class BannerAd extends BaseAdView implements MNGAd {

    private MNGAdListener adListener;
    private MNGRequestAdResponse adResponse;
    private AdViewContainer container;
    /**
     * Loads the impression of the latest shown ad; it is replaced at each impression and destroyed
     * with the banner.
     */
    private ImpressionWebView impressionWebView;

    public BannerAd(Context context, String placementId, MNGAdSize adSize) {
        super(context, placementId, adSize);
    }

    public void setAdListener(MNGAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        // An older request is cancelled so the new one replaces it; the banner's width and height
        // go with the request.
        if (adRequest != null) {
            adRequest.cancel();
        }
        MNGRequestBuilder builder = newRequestBuilder();
        builder.setAdSize(adSize.getWidth(), adSize.getHeight());
        adRequest = new AdRequestThread(builder, new AdRequestThread.RequestCallback() {
            @Override
            public void onTaskSucceed(final MNGRequestAdResponse response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(response);
                    }
                });
            }

            @Override
            public void onTaskFailed(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adListener != null) {
                            adListener.onError(BannerAd.this, e);
                        }
                    }
                });
            }
        });
        adRequest.start();
    }

    private void show(MNGRequestAdResponse response) {
        adResponse = response;
        // The old container is destroyed and removed before the new one is added, so the banner
        // holds one creative at a time.
        if (container != null) {
            container.destroy();
            removeView(container);
        }
        container = new AdViewContainer(getContext(), response, new MNGAdListener() {
            @Override
            public void onError(MNGAd ad, Exception e) {
                if (adListener != null) {
                    adListener.onError(BannerAd.this, e);
                }
            }

            @Override
            public void onAdLoaded(MNGAd ad) {
                if (adListener != null) {
                    adListener.onAdLoaded(BannerAd.this);
                }
            }

            @Override
            public void onAdClicked(MNGAd ad) {
                // The app is told first, then the click trackers of the response current at click
                // time fire.
                if (adListener != null) {
                    adListener.onAdClicked(BannerAd.this);
                }
                if (adResponse != null) {
                    adResponse.fireClickTrackers();
                }
            }

            @Override
            public void notfiyAdCompleted(MNGAd ad) {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdShownVpaid() {
            }
        }, false, new AdViewBase.AdViewListener() {
            @Override
            public void onImpression(ViewabilityTracker tracker) {
                // The response is captured now, so the impression URLs, the scheduled finish, the
                // impression web view and the saved id all refer to the same ad even if a newer
                // load replaces adResponse in the meantime.
                final MNGRequestAdResponse shown = adResponse;
                if (shown == null) {
                    return;
                }
                shown.fireUrlImpressions();
                if (tracker != null) {
                    tracker.scheduleFinish(shown.getMaxViewabilityTime());
                }
                // The web view is created inside a runnable posted to handler rather than in this
                // callback itself.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (impressionWebView != null) {
                            impressionWebView.destroy();
                        }
                        impressionWebView = new ImpressionWebView(getContext());
                        impressionWebView.loadImpression(shown);
                    }
                });
                new AdPreferences(getContext()).saveAdId(shown.getAdId());
            }
        });
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The height the response reports, or 0 before any ad has been shown.
     */
    public int getPreferredHeight() {
        return adResponse != null ? adResponse.getHeight() : 0;
    }

    public MNGRequestAdResponse getAdResponse() {
        return adResponse;
    }

    @Override
    public void destroy() {
        adListener = null;
        if (adRequest != null) {
            adRequest.cancel();
        }
        if (container != null) {
            container.destroy();
            container = null;
        }
        if (impressionWebView != null) {
            impressionWebView.destroy();
            impressionWebView = null;
        }
        // The banner detaches itself from its parent, when it has one.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
