/*
 * Hosts one interstitial ad inside MNGInterstitialAdActivity. It picks a single renderer view from
 * the ad response and forwards that renderer's events to one MNGAdListener. The constructor only
 * stores its inputs and posts setupAd to the main looper, so the child view is built on a later
 * main-thread pass. setupAd chooses between MRAID HTML, native video, plain web, VPAID custom and
 * VAST video views, fills the layout with that view and overlays an AdChoice badge. destroy clears
 * the listener first, so later renderer callbacks are dropped, then releases the renderer that was
 * created and detaches from its parent.
 */
package com.soltebex.sdk.perf.interstitial;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.soltebex.sdk.nativead.MNGAdChoiceView;
import com.soltebex.sdk.perf.companion.VideoAdView;
import com.soltebex.sdk.perf.mraid.HtmlAdView;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.omid.ViewObserver;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.AdFormat;
import com.soltebex.sdk.perf.util.AdPosition;
import com.soltebex.sdk.perf.util.AdType;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.sdk.perf.view.WebAdView;
import com.soltebex.sdk.perf.web.AdRenderer;
import com.soltebex.sdk.perf.web.CustomAdView;

public class InterstitialAdView extends RelativeLayout {

    private Context context;
    private MNGAdListener adListener;
    /**
     * setupAd assigns at most one of the renderer fields htmlAdView, webAdView, vastAdView,
     * videoAdView and customAdView, which is why destroy can release them through a single else-if
     * chain.
     */
    private HtmlAdView htmlAdView;
    private HtmlAdView.HtmlAdConfig htmlAdConfig;
    /**
     * Passed to the HTML, web and custom renderers; the two video views are built without it.
     */
    private final ViewObserver adTracker;
    private MNGRequestAdResponse response;
    private WebAdView webAdView;
    private VideoAdView vastAdView;
    /**
     * Fully qualified because the simple name VideoAdView is already taken by the companion import
     * used for the VAST view.
     */
    private com.soltebex.sdk.perf.video.VideoAdView videoAdView;
    private CustomAdView customAdView;
    private AdRenderer adRenderer;

    /**
     * closeActivity casts getContext() back to MNGInterstitialAdActivity, which holds because that
     * activity is the context handed to super.
     */
    public InterstitialAdView(final MNGInterstitialAdActivity context, MNGRequestAdResponse response, MNGAdListener adListener, HtmlAdView.HtmlAdConfig config, ViewObserver adTracker, AdRenderer adRenderer) {
        super(context);

        this.context = context;
        this.adListener = adListener;
        this.adRenderer = adRenderer;
        this.htmlAdConfig = config;
        this.adTracker = adTracker;
        this.response = response;

        // Posting defers setupAd until after construction finishes, even when the constructor
        // itself runs on the main thread.
        Handler handler = new Handler(this.context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupAd();
            }
        });
    }

    /**
     * The badge is added after the ad view, so RelativeLayout draws it on top of the ad.
     */
    private void addAdChoiceView() {
        if (response!=null){
            // The badge is shown only when a non-empty image URL exists; a missing click URL still
            // shows the badge, with null passed as its link.
            if (response.getAdChoiceImageUrl() != null && !response.getAdChoiceImageUrl().isEmpty()) {
                MNGAdChoiceView adChoiceView = null;
                if (response.getAdChoiceUrl() != null) {
                    adChoiceView = new MNGAdChoiceView(context, response.getAdChoiceImageUrl(), response.getAdChoiceUrl());

                } else {
                    adChoiceView = new MNGAdChoiceView(context, response.getAdChoiceImageUrl(), null);
                }
                // A response without a position falls back to BOTTOMRIGHT.
                AdPosition adPosition = response.getAdChoicePosition() != null ? response.getAdChoicePosition() : AdPosition.BOTTOMRIGHT;
                addView(adChoiceView, MNGUtils2.createLayoutParams(adPosition));
            }
        }

    }

    /**
     * Errors are wrapped in a plain Exception, with null as the ad argument; nothing is reported
     * once destroy has cleared the listener.
     */
    private void reportError(String description) {
        if (adListener != null) {
            adListener.onError(null, new Exception(description));
        }
    }

    /**
     * Used only by the MRAID listener; the other renderers report completion instead of finishing
     * the activity.
     */
    private void closeActivity() {
        ((MNGInterstitialAdActivity) getContext()).finish();
    }

    /**
     * onAdShown is left empty, so plain web ads never report a shown event; a close is reported as
     * completion.
     */
    private WebAdView.AdEventListener createWebAdViewListener() {
        return new WebAdView.AdEventListener() {

            @Override
            public void onAdLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                notifyAdCompleted();
            }

            @Override
            public void onAdError(String description) {
                reportError(description);
            }
        };
    }

    /**
     * Open and expand events are both counted as clicks, and a close finishes the hosting activity
     * rather than notifying completion.
     */
    private HtmlAdView.HtmlAdListener createHtmlAdListener() {
        return new HtmlAdView.HtmlAdListener() {

            @Override
            public void onAdLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onAdOpened() {
                notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                closeActivity();
            }

            @Override
            public void onAdExpanded() {
                notifyAdClicked();
            }

            @Override
            public void onAdError(String description) {
                reportError(description);
            }
        };
    }

    /**
     * The VAST view forwards its close through notifyAdClicked and has no loaded callback here.
     */
    private VideoAdView.AdEventListener createVastAdListener() {
        return new VideoAdView.AdEventListener() {

            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onClosed() {
                notifyAdClicked();
            }

            @Override
            public void onError(Exception ex) {
                // toString() gives the exception class name followed by its message, if it has
                // one.
                reportError(ex.toString());
            }

            @Override
            public void onCompleted() {
                notifyAdCompleted();
            }

            @Override
            public void onAdShown() {
                notifyAdShown();
            }
        };
    }

    /**
     * Same interface as the web listener, but this one forwards onAdShown as well.
     */
    private WebAdView.AdEventListener createVideoAdListener() {
        return new WebAdView.AdEventListener() {

            @Override
            public void onAdLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onAdShown() {
                notifyAdShown();
            }

            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                notifyAdCompleted();
            }

            @Override
            public void onAdError(String description) {
                reportError(description);
            }
        };
    }

    /**
     * Example: a prerendered response whose media file isVpaid gets a CustomAdView, which receives
     * adListener directly instead of an adapter; a non-prerendered, non-MRAID response with format
     * VIDEO gets the native video view.
     */
    private void setupAd() {
        if (response != null) {
            // The response's background colour shows wherever the ad view leaves the layout
            // uncovered.
            setBackgroundColor(response.getBackground());
            LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ViewGroup view;
            if (!response.isPrerendered()) {
                if (response.isMraid()) {
                    htmlAdView = new HtmlAdView(getContext(), response, adTracker, createHtmlAdListener(), htmlAdConfig, AdFormat.INTERSTITIAL);
                    view = htmlAdView;
                } else {
                    if (response.getFormat() == AdType.VIDEO) {
                        videoAdView = new com.soltebex.sdk.perf.video.VideoAdView(getContext(), response, createVideoAdListener());
                        view = videoAdView;
                    } else {
                        webAdView = new WebAdView(getContext(), response, adTracker, createWebAdViewListener());
                        view = webAdView;
                    }
                }
            } else {
                // This branch requires a VAST configuration with a media file on any prerendered
                // response.
                if (response.getVastConfiguration().getMediaFile().isVpaid()) {
                    customAdView = new CustomAdView(getContext(), response, adRenderer, adListener, adTracker);
                    view = customAdView;
                } else {
                    vastAdView = new VideoAdView(getContext(), response, createVastAdListener());
                    view = vastAdView;
                }
            }
            // The chosen view fills the whole interstitial.
            addView(view, layoutParam);
            //Add AdChoice view
            addAdChoiceView();
        } else {
            // With no response, no child view is added and only the error reaches the listener.
            reportError("Ad Response is Null");
        }
    }

    /**
     * Each notify helper passes null as the ad argument and does nothing when the listener is
     * null.
     */
    private void notifyAdCompleted() {
        if (adListener != null) {
            adListener.notfiyAdCompleted(null);
        }
    }

    private void notifyAdClicked() {
        if (adListener != null) {
            adListener.onAdClicked(null);
        }
    }

    private void notifyAdLoaded() {
        if (adListener != null) {
            adListener.onAdLoaded(null);
        }
    }

    private void notifyAdShown() {
        if (adListener != null) {
            adListener.onAdShown();
        }
    }

    /**
     * Clearing the listener first keeps callbacks that fire during renderer teardown from reaching
     * the caller.
     */
    public void destroy() {
        adListener = null;

        if (htmlAdView != null) {
            htmlAdView.destroy();
            htmlAdView = null;
        } else if (webAdView != null) {
            webAdView.destroy();
            webAdView = null;
        } else if (vastAdView != null) {
            // The VAST view is shut down with close(), while the native video view is shut down
            // with release().
            vastAdView.close();
            vastAdView = null;
        } else if (customAdView != null){
            customAdView.destroy();
            customAdView = null;
        }else if (videoAdView != null) {
            videoAdView.release();
            videoAdView = null;
        }

        // Removing this view from its parent lets the hosting layout drop it after teardown.
        final ViewParent parent = getParent();
        if (parent != null && (parent instanceof ViewGroup)) {
            ((ViewGroup) parent).removeView(this);
        }

    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
