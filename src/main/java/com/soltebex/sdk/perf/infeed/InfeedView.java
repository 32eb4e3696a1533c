/*
 * Builds and lays out the view that renders one in-feed ad response. The constructor posts
 * setupView to the main looper. setupView sets the background and picks one child view from the
 * response's flags: MRAID HTML, video or banner, or for prerendered responses VPAID or VAST. It
 * then starts impression tracking and, for the parallax template, adds a pre-draw listener. Child
 * callbacks funnel into reportError, notifyLoaded and notifyClicked, which forward to the
 * MNGInfeedListener with a null ad. In parallax mode the view measures to the window height less
 * the top inset and moves its children before each draw.
 */
package com.soltebex.sdk.perf.infeed;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.soltebex.config.AdServerConfig;
import com.soltebex.sdk.perf.base.AdViewBase;
import com.soltebex.sdk.perf.view.ViewSizeUtils;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.listener.MNGInfeedListener;
import com.soltebex.sdk.perf.mraid.HtmlAdView;
import com.soltebex.sdk.perf.omid.OmidManager;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.AdFormat;
import com.soltebex.sdk.perf.util.AdType;
import com.soltebex.sdk.perf.companion.VideoAdView;
import com.soltebex.sdk.perf.view.WebAdView;
import com.soltebex.sdk.perf.web.CustomAdView;

public class InfeedView extends AdViewBase {
    private MNGRequestAdResponse adResponse;
    private WebAdView bannerView;
    private VideoAdView vastAdView;
    /**
     * Set only by enableParallax; destroy removes it from the view tree observer.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private CustomAdView vpaidView;
    private HtmlAdView htmlAdView;
    private com.soltebex.sdk.perf.video.VideoAdView videoView;
    /**
     * Cleared first in destroy, so later child callbacks are dropped by the null checks in
     * reportError, notifyClicked and notifyLoaded.
     */
    private MNGInfeedListener infeedListener;
    public InfeedView(Context context, MNGRequestAdResponse adResponse, MNGInfeedListener listener, AdViewListener adViewListener) {
        super(context, adResponse, adViewListener);
        this.adResponse = adResponse;
        this.infeedListener = listener;
        // setupView runs later on the main thread, so no child exists when the constructor returns
        // and the caller can add this view to its parent first.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setupView();
            }
        });
    }

    /**
     * Returns a Y position for a child, relative to this view, that centres the child in the
     * available height below the top inset, whatever this view's own screen position. Example: an
     * available height of 1000 and a child height of 600 leave 400, giving 200; with this view at
     * screen y 500, the root frame at 0 and an inset of 80, intendedTop is 420 and the result is
     * 200 - 420 = -220, which puts the child's top at screen y 280, that is 200 below the inset.
     */
    private int computeYOffset(int measuredHeight) {
        int[] adLocation = new int[2];
        getLocationOnScreen(adLocation);
        int[] rootFrameLocation = new int[2];
        ViewSizeUtils.getRootFrameLayout(getContext()).getLocationOnScreen(rootFrameLocation);
        int availableHeight = ViewSizeUtils.getAvailableHeight(getContext(), this);
        int intendedTop = adLocation[1] - (rootFrameLocation[1] + AdServerConfig.topInset);
        int leftoverY = availableHeight - measuredHeight;

        return (leftoverY / 2) - intendedTop;
    }

    private void addHtmlAdView(RelativeLayout.LayoutParams fillParent) {
        htmlAdView = new HtmlAdView(getContext(), adResponse, null, createHtmlAdListener(), null, AdFormat.INLINE);
        addView(htmlAdView, fillParent);
    }

    /**
     * Errors reach the listener's onInfeedError with a null ad and the message wrapped in a new
     * Exception.
     */
    private void reportError(final String errorMessage) {
        if (infeedListener == null) {
            return;
        }
        infeedListener.onInfeedError(null, new Exception(errorMessage));
    }

    private void addAdView(RelativeLayout.LayoutParams fillParent) {
        // MRAID takes precedence over the video format; any other response is shown as a banner.
        if (adResponse.isMraid()) {
            addHtmlAdView(fillParent);
        } else if (adResponse.getFormat() == AdType.VIDEO) {
            addVideoView(fillParent);
        } else {
            addBannerView(fillParent);
        }
    }

    private void addBannerView(RelativeLayout.LayoutParams fillParent) {
        bannerView = new WebAdView(getContext(), adResponse, null, createBannerListener(), false);
        addView(bannerView, fillParent);
    }

    /**
     * Called before every draw in parallax mode. Each child is moved to the offset from
     * computeYOffset, and web views are invalidated only when their position actually changed, so
     * frames where nothing moved don't force a web view redraw.
     */
    private void repositionChildren() {
        int childCount = getChildCount();
        View child;
        int newPosition;
        float oldPos;
        float newPos;
        boolean doInvalidate;
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            newPosition = computeYOffset(child.getMeasuredHeight());
            oldPos = child.getY();
            newPos = newPosition;
            doInvalidate = oldPos != newPos;
            child.setY(newPos);
            if (child instanceof WebView && doInvalidate) {
                child.invalidate();
            }
        }
    }

    private void addVastAdView(RelativeLayout.LayoutParams fillParent) {
        vastAdView = new VideoAdView(getContext(), adResponse, createVastAdListener(), false);
        addView(vastAdView, fillParent);
    }

    /**
     * Shared by the banner and the video view built in addVideoView; close and shown events are
     * ignored.
     */
    private WebAdView.AdEventListener createBannerListener() {
        return new WebAdView.AdEventListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdError(String error) {
                reportError(error);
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
            public void onAdShown() {

            }

        };
    }

    private void addVideoView(RelativeLayout.LayoutParams fillParent) {
        videoView = new com.soltebex.sdk.perf.video.VideoAdView(getContext(), adResponse, createBannerListener());
        addView(videoView, fillParent);
    }

    /**
     * Used only by the VPAID view; exceptions are passed on as their toString text.
     */
    private MNGAdListener createAdListener() {
        return new MNGAdListener() {

            @Override
            public void onError(MNGAd ad, Exception e) {
                reportError(e.toString());
            }

            @Override
            public void onAdLoaded(MNGAd ad) {
                notifyLoaded();
            }

            @Override
            public void onAdClicked(MNGAd ad) {
                notifyClicked();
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
        };
    }

    private void addVpaidView(RelativeLayout.LayoutParams fillParent) {
        vpaidView = new CustomAdView(getContext(), adResponse, null, createAdListener(), null);
        addView(vpaidView, fillParent);
    }

    private HtmlAdView.HtmlAdListener createHtmlAdListener() {
        return new HtmlAdView.HtmlAdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdError(String error) {
                reportError(error);
            }

            @Override
            public void onAdLoaded() {
                notifyLoaded();
            }

            @Override
            public void onAdClicked() {
                notifyClicked();
            }

            // Expand and open are both reported as clicks, as is a plain click.
            @Override
            public void onAdExpanded() {
                notifyClicked();
            }

            @Override
            public void onAdOpened() {
                notifyClicked();
            }
        };
    }

    private void addAdByType(RelativeLayout.LayoutParams fillParent) {
        // Prerendered responses use the VAST configuration's media file to choose between the
        // VPAID and VAST players, and loaded is signalled right after either is added, without
        // waiting for the player.
        if (adResponse.getVastConfiguration().getMediaFile().isVpaid()) {
            addVpaidView(fillParent);
        } else {
            addVastAdView(fillParent);
        }
        notifyLoaded();
    }

    private VideoAdView.AdEventListener createVastAdListener() {
        return new VideoAdView.AdEventListener() {
			
			@Override
			public void onError(Exception e) {
                reportError(e.toString());
			}
			
			@Override
			public void onCompleted() {
			}
			
			@Override
			public void onClosed() {
				notifyClicked();
			}

			@Override
			public void onAdClicked() {
                notifyClicked();
			}

			@Override
			public void onAdShown() {
			}
		};
    }

    /**
     * Removing before adding keeps the listener registered only once, even if this runs again.
     */
    private void reattachPreDrawListener() {
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    private void createPreDrawListener() {
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                repositionChildren();
                // Returning true lets the pending draw go ahead after the children have been
                // moved.
                return true;
            }
        };
    }

    private void setupView() {
        // Runs on the main thread from the constructor's post. The child is added before
        // impression tracking starts, and parallax is enabled last so its listener finds the child
        // in place.
        setBackgroundColor(adResponse.getBackground());
        RelativeLayout.LayoutParams fillParent = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        if (!adResponse.isPrerendered()) {
            addAdView(fillParent);
        } else {
            addAdByType(fillParent);
        }
        startImpressionTracking();
        if (adResponse.getTemplate().equals("parallax")) {
            enableParallax();
        }
    }

    private void notifyClicked() {
        if (infeedListener == null) {
            return;
        }
        infeedListener.onInfeedClicked(null);
    }

    private void notifyLoaded() {
        // The OMID loaded signal is sent even when no listener is set.
        OmidManager.getInstance().signalLoaded(this);
        if (infeedListener == null) {
            return;
        }
        infeedListener.onInfeedLoaded(null);
    }

    private void enableParallax() {
        createPreDrawListener();
        reattachPreDrawListener();
    }

    @Override
    public void destroy() {
        // The listener is cleared first so that callbacks fired during teardown reach no one. The
        // HTML, banner and VPAID views are checked in that order, and at most one of them is
        // destroyed.
        infeedListener = null;
        if (vastAdView != null) {
            vastAdView.close();
            vastAdView = null;
        }

        if (videoView != null) {
            videoView.release();
            videoView = null;
        }

        if (htmlAdView != null) {
            htmlAdView.destroy();
            htmlAdView = null;
        } else if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        } else if(vpaidView != null) {
        	vpaidView.destroy();
        	vpaidView = null;
        }
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        super.destroy();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In parallax mode the height is forced to exactly the window height less the top inset,
        // for example 1920 - 80 = 1840, so the view spans the visible area below the inset; when
        // there is no window size, the incoming height spec is used as the height.
        if (adResponse.getTemplate().equals("parallax")) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            int[] size = ViewSizeUtils.getWindowSize(getContext());
            int wrappedHeight = (size != null) ? size[1] : heightMeasureSpec;
            int toolbarHeight = AdServerConfig.topInset;
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthMeasureSpec, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(wrappedHeight - toolbarHeight, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
