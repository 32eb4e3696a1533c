/*
 * Gets a Facebook Audience Network bidder token for one placement and reports one outcome, then
 * builds and releases the SDK ad objects that the winning bid is loaded into. A create call arms
 * the main-looper time-out and starts a worker thread for the token. That thread posts its result
 * back to the main looper, where the result and the time-out compete through the pending flag and
 * only the first reaches the listener. The ad getters create their objects on first call and keep
 * them for release, which silences the listener and destroys whatever was built.
 */
package com.soltebex.bidding;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.soltebex.MNGNativeObject;
import com.soltebex.listener.BluestackFBANBListener;
import com.soltebex.listener.MNGNativeObjectListener;
import com.soltebex.util.AdLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGServer;
import com.soltebex.util.MNGStackHB;
import com.soltebex.views.MAdvertiseNativeContainer;

import java.util.Collections;

/**
 * Facebook Audience Network bidder: fetches the bidder token for the sub-server's placements ("placementId", "nativePlacementId"),
 * within "timeoutms", and answers once: loadAudienceNetwork(placement, bid id, native placement, token) or failAudienceNetwork.
 * The ad server bids with the token; the winning payload is then loaded into the ad objects built here.
 */
public class FacebookBidder {
    private final Context context;
    private final String bidId;
    private final boolean headerBidding;
    private final long startTime;
    private final String placementId;
    private final String nativePlacementId;
    private MNGStackHB stackHb;
    private BluestackFBANBListener listener;
    /**
     * Cleared by the first answer or by release and never set back, so one instance reports at
     * most once.
     */
    private boolean pending = true;
    private final Handler handler;
    private final Runnable timeoutRunnable;
    /**
     * Milliseconds; stays 1100 unless "timeoutms" parses, e.g. "800" gives 800 and "x" falls back
     * to 1100.
     */
    private long timeoutMs = 1100L;
    private MNGFrame bannerFrame;
    private AdView bannerView;
    private AdSize bannerSize;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Holds either a NativeAd or a NativeBannerAd, whichever getter runs first; the other getter
     * then returns null.
     */
    private NativeAdBase nativeAd;

    public FacebookBidder(MNGServer mngServer, Context context, BluestackFBANBListener fbListener, String bidId, boolean isHeaderBidding) {
        this.context = context;
        this.listener = fbListener;
        this.bidId = bidId;
        this.startTime = System.currentTimeMillis();
        this.headerBidding = isHeaderBidding;
        this.placementId = mngServer.getParameter().get("placementId");
        this.nativePlacementId = mngServer.getParameter().get("nativePlacementId");
        try {
            String newTimeOut = mngServer.getParameter().get("timeoutms");
            if (newTimeOut != null) {
                this.timeoutMs = Long.parseLong(newTimeOut);
            }
        } catch (Exception ex) {
            this.timeoutMs = 1100L;
        }
        // Without header bidding, stackHb stays null and the listener receives null for it.
        if (this.headerBidding) {
            this.stackHb = new MNGStackHB("FBInAppBidding");
            this.stackHb.onStart(String.valueOf(this.timeoutMs));
        }
        // Both the time-out and the posted token result run on the main looper, so answer is only
        // entered from that thread.
        this.handler = new Handler(context.getMainLooper());
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                answer(null, "3");
            }
        };
    }

    public void createBanner() {
        requestBid(placementId);
    }

    public void createInterstitial() {
        requestBid(placementId);
    }

    public void createRewardedVideo() {
        requestBid(placementId);
    }

    /**
     * Native formats use the native placement; the other three create calls share placementId.
     */
    public void createNative() {
        requestBid(nativePlacementId);
    }

    // The bidder token is read off the main thread (the SDK may block on it); the answer comes back on the main thread
    private void requestBid(final String placement) {
        // Armed before the thread starts, so a token read that blocks past timeoutMs still ends in
        // failAudienceNetwork.
        handler.postDelayed(timeoutRunnable, timeoutMs);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = null;
                try {
                    // With no placement, the token stays null and the answer is code "2"; the
                    // token read itself takes only the application context, not the placement.
                    if (placement != null && !placement.isEmpty()) {
                        token = BidderTokenProvider.getBidderToken(context.getApplicationContext());
                    }
                } catch (Throwable e) {
                    AdLog.logDebug("Bluestack Bidding", "Facebook token: " + e);
                }
                final String bidderToken = token;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty token maps to code "2", any other to "1"; if the
                        // time-out already answered, the pending check drops this result.
                        answer(bidderToken, bidderToken == null || bidderToken.isEmpty() ? "2" : "1");
                    }
                });
            }
        }).start();
    }

    // code: "1" token, "2" failed, "3" timed out
    private void answer(String token, String code) {
        if (pending) {
            pending = false;
            handler.removeCallbacks(timeoutRunnable);
            AdLog.logDebug("Bluestack Bidding", "Facebook End Task In " + (System.currentTimeMillis() - startTime));
            if (stackHb != null) {
                stackHb.onEnd(code);
            }
            // On success, both placement ids go to the listener whichever create call started the
            // request, with the token as the last argument; a failure or time-out passes no token.
            if ("1".equals(code)) {
                listener.loadAudienceNetwork(placementId, bidId, stackHb, nativePlacementId, token);
            } else {
                listener.failAudienceNetwork(bidId, stackHb);
            }
        }
    }

    public void setBannerFrame(MNGFrame frame) {
        bannerFrame = frame;
    }

    /** The banner for the frame: 250dp high from a 250dp frame, 90dp from 90dp, else 50dp. */
    public AdView getBannerView() {
        // Built once, and only after setBannerFrame; until then, or with no placementId, this
        // returns null. Example: a frame 100 high gets BANNER_HEIGHT_90, one 300 high gets
        // RECTANGLE_HEIGHT_250, and one 60 high gets BANNER_HEIGHT_50.
        if (bannerView == null && placementId != null && bannerFrame != null) {
            bannerSize = bannerFrame.getHeight() >= 250 ? AdSize.RECTANGLE_HEIGHT_250
                    : bannerFrame.getHeight() >= 90 ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
            bannerView = new AdView(context, placementId, bannerSize);
        }
        return bannerView;
    }

    public int getBannerHeight() {
        // Reads the size chosen by getBannerView; before a view is built, bannerSize is null and
        // this gives 50.
        return bannerSize == AdSize.RECTANGLE_HEIGHT_250 ? 250 : bannerSize == AdSize.BANNER_HEIGHT_90 ? 90 : 50;
    }

    public InterstitialAd getInterstitialAd() {
        // Created on the first call and reused by later calls, so release can destroy it; null
        // when there is no placementId.
        if (interstitialAd == null && placementId != null) {
            interstitialAd = new InterstitialAd(context, placementId);
        }
        return interstitialAd;
    }

    public RewardedVideoAd getRewardedVideoAd() {
        if (rewardedVideoAd == null && placementId != null) {
            rewardedVideoAd = new RewardedVideoAd(context, placementId);
        }
        return rewardedVideoAd;
    }

    public NativeAd getNativeAd() {
        if (nativeAd == null && nativePlacementId != null) {
            nativeAd = new NativeAd(context, nativePlacementId);
        }
        // If getNativeBannerAd ran first, nativeAd is a NativeBannerAd and this returns null
        // instead of building a NativeAd.
        return nativeAd instanceof NativeAd ? (NativeAd) nativeAd : null;
    }

    public NativeBannerAd getNativeBannerAd() {
        if (nativeAd == null && nativePlacementId != null) {
            nativeAd = new NativeBannerAd(context, nativePlacementId);
        }
        return nativeAd instanceof NativeBannerAd ? (NativeBannerAd) nativeAd : null;
    }

    public MNGNativeObject buildNativeObject(final NativeAd ad, final int adChoicePosition) {
        // The binder runs when the app's views are registered. It replaces whatever is in
        // mediaContainer with a new MediaView, adds the ad-choices view at adChoicePosition, and
        // makes only the call-to-action view clickable.
        return buildObject(ad, new MNGNativeObjectListener() {
            @Override
            public void registerViewForInteraction(MAdvertiseNativeContainer container, ViewGroup mediaContainer, ImageView icon, View click) {
                MediaView media = new MediaView(context);
                mediaContainer.removeAllViews();
                mediaContainer.addView(media);
                container.addAdChoice(new AdOptionsView(context, ad, null), adChoicePosition);
                ad.registerViewForInteraction(container, media, icon, Collections.singletonList(click));
            }
        });
    }

    public MNGNativeObject buildNativeBannerObject(final NativeBannerAd ad, final int adChoicePosition) {
        return buildObject(ad, new MNGNativeObjectListener() {
            @Override
            public void registerViewForInteraction(MAdvertiseNativeContainer container, ViewGroup mediaContainer, ImageView icon, View click) {
                // Native banners have no media view, so mediaContainer is left untouched and only
                // the icon is registered besides the container.
                container.addAdChoice(new AdOptionsView(context, ad, null), adChoicePosition);
                ad.registerViewForInteraction(container, icon, Collections.singletonList(click));
            }
        });
    }

    private MNGNativeObject buildObject(NativeAdBase ad, MNGNativeObjectListener binder) {
        MNGNativeObject object = new MNGNativeObject(context, binder);
        // The title comes from the advertiser name.
        object.setTitle(ad.getAdvertiserName());
        object.setBody(ad.getAdBodyText());
        object.setCallToAction(ad.getAdCallToAction());
        object.setSocialContext(ad.getAdSocialContext());
        // The star rating is set only when the SDK has one; otherwise the object keeps its own
        // value.
        if (ad.getAdStarRating() != null) {
            object.setStarRating(ad.getAdStarRating().getValue());
        }
        return object;
    }

    public void release() {
        // Clearing the listener and pending first means a token answer still queued on the main
        // looper is ignored instead of reaching a released caller.
        listener = null;
        pending = false;
        handler.removeCallbacks(timeoutRunnable);
        // Only objects that the getters actually built are destroyed.
        if (bannerView != null) {
            bannerView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
