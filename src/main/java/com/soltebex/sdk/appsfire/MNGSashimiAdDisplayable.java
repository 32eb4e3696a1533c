/*
 * Extends the native ad so that a server response is held back until its icon and first screenshot
 * have been downloaded to local paths, and only then passed to the base class's handling. The
 * stored paths and response then feed the rectangle, banner and interstitial wrappers. Those
 * wrappers build their views through createView and open the ad's click through open.
 */
package com.soltebex.sdk.appsfire;

import android.view.ViewGroup;

import com.soltebex.sdk.appsfire.d.AdShape;
import com.soltebex.sdk.appsfire.g.ImageHelper;
import com.soltebex.sdk.appsfire.nativeview.DefaultBannerAd;
import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.base.AdViewBase;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGAdSize;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;

/**
 * Appsfire app-install ad: a native ad whose icon and first screenshot are downloaded to local files
 * before it counts as loaded; it is then shown as a rectangle or a full-screen interstitial.
 */
public class MNGSashimiAdDisplayable extends MNGNativeAd {

    /**
     * Null when the URL is missing or the download failed; both paths are set before the base
     * handling runs.
     */
    private String iconPath;
    private String screenshotPath;

    public MNGSashimiAdDisplayable(android.content.Context context, String placementId) {
        super(context, placementId);
    }

    private interface PathCallback {
        void onPath(String path);
    }

    /**
     * A missing or empty URL or a failed download calls back with null, so a bad image only leaves
     * its path null and the load goes on.
     */
    private void fetch(String url, final PathCallback callback) {
        if (url == null || url.isEmpty()) {
            callback.onPath(null);
            return;
        }
        ImageHelper.getInstance().loadImage(mContext, url, new ImageHelper.ImageLoadCallback() {
            @Override
            public void onFailure(Exception exception) {
                callback.onPath(null);
            }

            @Override
            public void onSuccess(String path) {
                callback.onPath(path);
            }
        });
    }

    @Override
    protected void onAdResponse(final MNGRequestAdResponse response) {
        // Only the first screenshot URL is used; a null or empty array gives null, which fetch
        // turns into a null path at once.
        String[] screenshots = response.getScreenshotUrls();
        final String screenshot = screenshots != null && screenshots.length > 0 ? screenshots[0] : null;
        // The downloads run one after the other, icon then screenshot, and the response reaches
        // the base onAdResponse only after both paths are set.
        fetch(response.getIconUrl(), new PathCallback() {
            @Override
            public void onPath(String path) {
                iconPath = path;
                fetch(screenshot, new PathCallback() {
                    @Override
                    public void onPath(String path) {
                        screenshotPath = path;
                        MNGSashimiAdDisplayable.super.onAdResponse(response);
                    }
                });
            }
        });
    }

    /**
     * True once the base class holds a response.
     */
    public boolean isAdLoaded() {
        return getAdResponse() != null;
    }

    public AppsfireInterstitialAd createInterstitialAd() {
        return new AppsfireInterstitialAd(this);
    }

    public AppsfireRectangleAd createRectangleAd(MNGAdSize size) {
        return new AppsfireRectangleAd(this, size);
    }

    /** The loaded ad laid out in the given shape and size (dp; a width of -1 is the screen's); once seen, its impression is counted. */
    DefaultBannerAd createView(AdShape shape, MNGAdSize size) {
        // Each impression fires the response's impression URLs and, when a viewability tracker is
        // given, schedules it to finish after the response's maximum viewability time.
        DefaultBannerAd view = new DefaultBannerAd(mContext, new AdViewBase.AdViewListener() {
            @Override
            public void onImpression(ViewabilityTracker tracker) {
                getAdResponse().fireUrlImpressions();
                if (tracker != null) {
                    tracker.scheduleFinish(getAdResponse().getMaxViewabilityTime());
                }
            }
        }, getAdResponse());
        // Example: a size of -1 x 50 on a screen 360 dp wide gives 360 x 50 dp, converted to
        // pixels for both the layout and the view's load.
        int width = size.getWidth() == -1 ? MNGUtils2.getScreenWidthDp(mContext) : size.getWidth();
        int w = (int) MNGUtils2.dpToPx(width, mContext), h = (int) MNGUtils2.dpToPx(size.getHeight(), mContext);
        view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        view.setViewType(shape);
        // The view gets the local image paths, either of which is null if its download failed.
        view.loadAd(iconPath, screenshotPath, w, h);
        return view;
    }

    void open() {
        openClick();
    }

    android.content.Context getContext() {
        return mContext;
    }

    String getIconPath() {
        return iconPath;
    }

    String getScreenshotPath() {
        return screenshotPath;
    }
}
