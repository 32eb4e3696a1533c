/*
 * Hosts one ad view chosen from an ad response and passes its load, click and error events on to
 * an MNGAdListener. The constructor stores the listener, response and silent flag, then
 * buildLayout picks the child: an HtmlAdView for MRAID, a video view for VIDEO format, a WebAdView
 * otherwise, or, for prerendered responses, a CustomAdView for VPAID media or a companion
 * VideoAdView. Silent mode suppresses load and error callbacks but not clicks, and destroy clears
 * the listener before tearing down whichever child exists.
 */
package com.soltebex.sdk.perf.banner;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltebex.sdk.perf.base.AdViewBase;
import com.soltebex.sdk.perf.companion.VideoAdView;
import com.soltebex.sdk.perf.web.CustomAdView;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.mraid.HtmlAdView;
import com.soltebex.sdk.perf.omid.OmidManager;
import com.soltebex.sdk.perf.omid.ViewObserver;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.AdFormat;
import com.soltebex.sdk.perf.util.AdType;
import com.soltebex.sdk.perf.view.WebAdView;

public class AdViewContainer extends AdViewBase {

    private HtmlAdView inlineView;
    private WebAdView staticView;
    private com.soltebex.sdk.perf.video.VideoAdView videoView;
    private CustomAdView mediaView;
    private VideoAdView templateView;
    private MNGAdListener listener;
    private MNGRequestAdResponse response;
    private boolean silent;

    public AdViewContainer(Context context, MNGRequestAdResponse response, MNGAdListener listener, boolean silent, AdViewBase.AdViewListener adViewListener){
        super(context, response, adViewListener);
        this.silent = silent;
        this.listener = listener;
        this.response = response;
        // The fields must be set before this call, because in the prerendered branch buildLayout
        // reports the load at once and reads listener and silent, so that callback fires before
        // the constructor returns.
        buildLayout();
    }

    // format 1 watches the inline view, any other value the static view
    private ViewObserver createImpressionObserver(final int format){
        return new ViewObserver() {
            @Override
            public void onViewAttached(View v) {
                // The observer is handed to the view's constructor before the field is assigned,
                // so the field is checked only when the attach callback runs; once destroy has
                // nulled the view, no impression is signaled.
                if (format == 1 ? inlineView != null : staticView != null) {
                    OmidManager.getInstance().signalImpression(v);
                }
            }

            @Override
            public void onViewDetached(View v) { }
        };
    }

    private HtmlAdView.HtmlAdListener createInlineListener(){
        return new HtmlAdView.HtmlAdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdError(String message) {
                // Errors reach the listener with a null ad argument and are dropped in silent mode
                // or after destroy has cleared the listener.
                if (listener != null && !silent) {
                    listener.onError(null, new Exception(message));
                }
            }

            @Override
            public void onAdLoaded() {
                notifyLoaded();
            }

            @Override
            public void onAdClicked() {
                notifyClicked();
            }

            @Override
            public void onAdOpened() {
                // Opening and expanding an MRAID ad are both reported to the listener as clicks.
                notifyClicked();
            }

            @Override
            public void onAdExpanded() {
                notifyClicked();
            }
        };
    }

    /**
     * Events from the prerendered companion view are ignored, since buildLayout has already
     * reported its load.
     */
    private VideoAdView.AdEventListener createTemplateListener(){
        return new VideoAdView.AdEventListener() {
            @Override
            public void onCompleted() { }

            @Override
            public void onError(Exception exception) { }

            @Override
            public void onClosed() { }

            @Override
            public void onAdClicked() { }

            @Override
            public void onAdShown() { }
        };
    }

    /**
     * Used by both the WebAdView and the non-MRAID video view, so both report loads, clicks and
     * errors the same way.
     */
    private WebAdView.AdEventListener createStaticListener(){
        return new WebAdView.AdEventListener() {
            @Override
            public void onAdClosed() { }

            @Override
            public void onAdError(String message) {
                if (listener != null && !silent) {
                    listener.onError(null, new Exception(message));
                }
            }

            @Override
            public void onAdLoaded() {
                notifyLoaded();
            }

            @Override
            public void onAdClicked() {
                notifyClicked();
            }

            @Override
            public void onAdShown() { }
        };
    }

    @Override
    public void destroy() {
        // Cleared first so that any callback raised while the child views are torn down reaches no
        // listener.
        listener = null;
        // buildLayout creates at most one of these three views, so only the first non-null one is
        // destroyed.
        if(inlineView != null){
            inlineView.destroy();
            inlineView = null;
        } else if(staticView != null){
            staticView.destroy();
            staticView = null;
        } else if(mediaView != null){
            mediaView.destroy();
            mediaView = null;
        }
        // The two video views sit outside the chain above and are released or closed on their own.
        if(videoView != null){
            videoView.release();
            videoView = null;
        }
        if(templateView != null){
            templateView.close();
            templateView = null;
        }
        super.destroy();
    }

    private void buildLayout() {
        setBackgroundColor(this.response.getBackground());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Non-prerendered ads report their load later through the child's listener, while
        // prerendered ones report it right away below.
        if (!this.response.isPrerendered()) {
            View view;
            if (this.response.isMraid()) {
                inlineView = new HtmlAdView(getContext(), this.response, createImpressionObserver(1), createInlineListener(), null, AdFormat.INLINE);
                view = inlineView;
            } else if (this.response.getFormat() == AdType.VIDEO){
                videoView = new com.soltebex.sdk.perf.video.VideoAdView(getContext(), this.response, createStaticListener());
                view = videoView;
            } else {
                staticView = new WebAdView(getContext(), this.response, createImpressionObserver(2), createStaticListener());
                view = staticView;
            }
            this.addView(view, params);
        } else {
            if (response.getVastConfiguration().getMediaFile().isVpaid()) {
                // The VPAID view gets the outer listener directly rather than a wrapper, and
                // silent is not passed to it.
                mediaView = new CustomAdView(getContext(), this.response, null, listener, null);
                addView(this.mediaView, params);
            } else {
                templateView = new VideoAdView(getContext(), this.response, createTemplateListener());
                addView(this.templateView, params);
            }
            notifyLoaded();
        }

        // Started only after the chosen child has been added to this container.
        startImpressionTracking();
    }

    private void notifyClicked(){
        if (listener != null) {
            listener.onAdClicked(null);
        }
    }

    /**
     * Load reports respect silent while notifyClicked does not, so a silent container still
     * reports clicks.
     */
    private void notifyLoaded() {
        if (listener != null && !silent) {
            listener.onAdLoaded(null);
        }
    }
}
