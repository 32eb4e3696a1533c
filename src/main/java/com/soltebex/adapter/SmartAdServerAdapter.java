/*
 * Bridges the SolteBexAdapter base class to the SAS ad SDK for banner, infeed, interstitial,
 * native and rewarded video formats. The constructor reads siteId, formatId and pageId from the
 * parameter map and configures the SDK's shared configuration with the site id. Each create method
 * then checks those ids, builds a placement from them and the preference keyword, attaches a
 * listener, starts the base class timer and asks the SDK to load. Results come back only through
 * the listeners, which turn SDK callbacks into the base class's load, fail, click and reward
 * methods. A loaded native element is kept in a field and tied to host views later, when the
 * native object's listener asks for views to be registered; building that object and releasing
 * memory both lock on the adapter instance.
 */
package com.soltebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.soltebex.SolteBexAdapter;
import com.soltebex.MNGNativeObject;
import com.soltebex.listener.MNGNativeObjectListener;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.util.AdLog;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtils;
import com.soltebex.views.MAdvertiseNativeContainer;
import com.smartadserver.android.coresdk.util.SCSConfiguration;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.model.SASNativeAdManager;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.rewarded.SASRewardedVideoManager;
import com.smartadserver.android.library.ui.SASBannerView;
import com.smartadserver.android.library.ui.SASInterstitialManager;
import com.smartadserver.android.library.ui.SASNativeAdMediaView;
import com.smartadserver.android.library.util.SASConfiguration;

import java.net.URL;
import java.util.HashMap;

public class SmartAdServerAdapter extends SolteBexAdapter {

    private SASInterstitialManager interstitialManager;
    private SASNativeAdManager nativeAdManager;
    private SASRewardedVideoManager rewardedVideoManager;
    private SASBannerView bannerView;
    private int siteId;
    private long formatId;
    /**
     * Together with siteId and formatId, copied from the parameter map once in the constructor and
     * reused unchanged by every create method's placement.
     */
    private String pageId;
    /**
     * Set only when a native ad loads, then read by registerView, attachMediaView and displayIcon,
     * so those do nothing useful before a native load succeeds.
     */
    private SASNativeAdElement nativeAdElement;
    /**
     * Rebuilt on each native load inside buildNativeObject and cleared in releaseMemory, both
     * under the instance lock.
     */
    private MNGNativeObject nativeObject;
    private SASBannerView infeedBannerView;

    public SmartAdServerAdapter(HashMap<String, String> parameters, Context context, Handler handler, int preferredHeightDP) {
        super(parameters, context, handler, preferredHeightDP);
        // Parameters must be read first, because configureSdk passes siteId to the SDK
        // configuration.
        readParameters();
        configureSdk(context);
    }

    /**
     * Picks the ad's portrait height, else its landscape height, else the preferred height; e.g.
     * portrait 0 and landscape 250 gives 250, and both 0 with a preferred height of 50 gives 50.
     */
    private int getElementHeight(SASAdElement adElement) {
        int height = mPreferredHeightDP;
        if (adElement.getPortraitHeight() != 0) {
            height = adElement.getPortraitHeight();
        } else if (adElement.getLandscapeHeight() != 0) {
            height = adElement.getLandscapeHeight();
        }
        return height;
    }

    private MNGNativeObject buildNativeObject(SASNativeAdElement ad, Context context) {
        // Locks on the adapter so that releaseMemory, which uses the same lock, cannot clear
        // nativeObject while it is being filled.
        synchronized (this) {
            // The listener created here is what later calls back into displayIcon,
            // attachMediaView, registerView and resetContainer when the host lays out the native
            // ad.
            nativeObject = new MNGNativeObject(context, createNativeObjectListener());
            // With a null ad the object is still returned, but with no text, images, rating or
            // badge set.
            if (ad != null) {
                if (ad.getTitle() != null) {
                    nativeObject.setTitle(ad.getTitle());
                }
                if (ad.getBody() != null) {
                    nativeObject.setBody(ad.getBody());
                }
                if (ad.getSubtitle() != null) {
                    nativeObject.setSocialContext(ad.getSubtitle());
                }
                if (ad.getCalltoAction() != null) {
                    nativeObject.setCallToAction(ad.getCalltoAction());
                }
                if (ad.getIcon() != null) {
                    nativeObject.setAdIconUrl(ad.getIcon().getUrl());
                }
                if (ad.getCoverImage() != null) {
                    nativeObject.setAdCoverImageUrl(ad.getCoverImage().getUrl());
                }
                // Rating and badge are set unconditionally, unlike the text and image fields,
                // which are copied only when present.
                nativeObject.setStarRating(ad.getRating());
                Bitmap badge = MNGUtils.getBitmapFromView(MNGNativeObject.getBadge(context));
                nativeObject.setBadge(badge);
            }
            return nativeObject;
        }
    }

    private SASBannerView.BannerListener createBannerListener() {
        return new SASBannerView.BannerListener() {

            @Override
            public void onBannerAdClicked(SASBannerView sasBannerView) {
                onAdClicked();
            }

            @Override
            public void onBannerAdClosed(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdCollapsed(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdExpanded(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdFailedToLoad(SASBannerView smartBannerView, Exception exception) {
                bannerDidFail(exception);
            }

            @Override
            public void onBannerAdLoaded(SASBannerView smartBannerView, SASAdElement adElement) {
                // The height stays in dp for bannerDidLoad, while the layout params need pixels;
                // e.g. 50 dp becomes 150 px on a screen where dpToPx scales by 3.
                int height = getElementHeight(adElement);
                // Full width with a fixed height, so the host container shows the banner at the
                // size the ad reports.
                smartBannerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) MNGUtils2.dpToPx(height, mContext)));
                bannerDidLoad(smartBannerView, height);
            }

            @Override
            public void onBannerAdResized(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdVideoEvent(SASBannerView sasBannerView, int event) {

            }

        };
    }

    // Returns the value following "semantic=" in the keyword, up to the next ';'
    private String extractSemanticUrl(MNGPreference preference) {
        // Callers check that the keyword contains "semantic=" first, so index is never -1 here;
        // adding 9, the length of "semantic=", skips to the value.
        int index = preference.getKeyword().indexOf("semantic=");
        String semantic = preference.getKeyword().substring(index + 9);
        // With keyword "k=v;semantic=abc;z=1" the tail is "abc;z=1" and the result is "abc"; with
        // no later ';' the whole tail is returned.
        if (semantic != null && semantic.contains(";")) {
            int end = semantic.indexOf(";");
            return semantic.substring(0, end);
        }
        return semantic;
    }

    private void configureSdk(Context context) {
        // If configuration throws, the SDK stays unconfigured and hasInvalidIds then makes every
        // create method return false.
        try {
            SASConfiguration.getSharedInstance().configure(context, siteId);
        } catch (SCSConfiguration.ConfigurationException exc) {
            return;
        }
    }

    /**
     * Only the view passed in, the call-to-action view from the native listener, is registered
     * with the SDK element.
     */
    private void registerView(View view) {
        if (view != null && nativeAdElement != null) {
            nativeAdElement.registerView(view);
        }
    }

    /**
     * Prefers the SDK's own media view when the ad has a media element; otherwise the native
     * object draws the cover image into the same container.
     */
    private void attachMediaView(ViewGroup cover) {
        if (nativeAdElement != null) {
            if (nativeAdElement.getMediaElement() != null && cover != null) {
                SASNativeAdMediaView sasNativeAdMediaView = new SASNativeAdMediaView(mContext);
                // Full width with content height, so the media view sizes itself to the media
                // aspect inside the cover.
                LayoutParams fillViewLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                sasNativeAdMediaView.setLayoutParams(fillViewLayoutParams);
                sasNativeAdMediaView.setNativeAdElement(nativeAdElement);
                cover.addView(sasNativeAdMediaView);
            } else if (nativeObject != null && cover != null) {
                nativeObject.displayCover(cover);
            }
        }
    }

    /**
     * Falls back to an empty icon display when the ad carries no icon or icon URL, so the image
     * view is always set once a native object exists.
     */
    private void displayIcon(ImageView imageView) {
        if (imageView == null || nativeObject == null) {
            return;
        } else if (nativeAdElement != null && nativeAdElement.getIcon() != null && nativeAdElement.getIcon().getUrl() != null) {
            nativeObject.displayIcon(imageView, nativeAdElement.getIcon().getUrl());
        } else {
            nativeObject.displayIconEmpty(imageView);
        }
    }

    private void resetContainer(MAdvertiseNativeContainer container) {
        if (container != null) {
            container.resetContainer();
        }
    }

    private void openLink(String clickUrl) {
        // Opens the click URL with whatever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // Android throws when startActivity is called.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * Mirrors the banner listener but reports to the infeed callbacks, so a banner and an infeed
     * load can be told apart by the base class.
     */
    private SASBannerView.BannerListener createInfeedListener() {
        return new SASBannerView.BannerListener() {

            @Override
            public void onBannerAdClicked(SASBannerView sasBannerView) {
                onAdClicked();
            }

            @Override
            public void onBannerAdClosed(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdCollapsed(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdExpanded(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdFailedToLoad(SASBannerView bannerView, Exception exception) {
                infeedDidFail(exception);
            }

            @Override
            public void onBannerAdLoaded(SASBannerView bannerView, SASAdElement adElement) {
                int height = getElementHeight(adElement);
                // Same sizing rule as the banner: full width, height converted from dp to px,
                // while the dp value goes to infeedDidLoad.
                bannerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) MNGUtils2.dpToPx(height, mContext)));
                infeedDidLoad(bannerView, height);
            }

            @Override
            public void onBannerAdResized(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdVideoEvent(SASBannerView sasBannerView, int event) {

            }

        };
    }

    private SASInterstitialManager.InterstitialListener createInterstitialListener() {
        return new SASInterstitialManager.InterstitialListener() {

            @Override
            public void onInterstitialAdClicked(SASInterstitialManager manager) {
                onAdClicked();
            }

            @Override
            public void onInterstitialAdDismissed(SASInterstitialManager manager) {
                interstitialDisappear();
            }

            // Load failures and show failures both reach the same base class failure path.
            @Override
            public void onInterstitialAdFailedToLoad(SASInterstitialManager manager, Exception exception) {
                interstitialDidFail(exception);
            }

            @Override
            public void onInterstitialAdFailedToShow(SASInterstitialManager manager, Exception exception) {
                interstitialDidFail(exception);
            }

            @Override
            public void onInterstitialAdLoaded(SASInterstitialManager manager, SASAdElement adElement) {
                interstitialDidLoad();
            }

            @Override
            public void onInterstitialAdShown(SASInterstitialManager manager) {

            }

            @Override
            public void onInterstitialAdVideoEvent(SASInterstitialManager manager,
                                                   int event) {

            }
        };
    }

    private SASNativeAdManager.NativeAdListener createNativeAdListener() {
        return new SASNativeAdManager.NativeAdListener() {

            @Override
            public void onNativeAdFailedToLoad(Exception exception) {
                nativeObjectDidFail(exception);
            }

            @Override
            public void onNativeAdLoaded(SASNativeAdElement element) {
                element.setClickHandler(new SASNativeAdElement.ClickHandler() {

                    @Override
                    public boolean handleClick(String clickUrl, SASNativeAdElement clickedElement) {
                        onAdClicked();
                        openLink(clickUrl);
                        return true;
                    }
                });
                nativeAdElement = element;
                nativeObjectDidLoad(buildNativeObject(element, mContext));
            }

        };
    }

    private MNGNativeObjectListener createNativeObjectListener() {
        return new MNGNativeObjectListener() {

            @Override
            public void registerViewForInteraction(MAdvertiseNativeContainer container, ViewGroup cover,
                                                   ImageView icon, View callToAction) {
                displayIcon(icon);
                attachMediaView(cover);
                registerView(callToAction);
                resetContainer(container);
            }
        };
    }

    private SASRewardedVideoManager.RewardedVideoListener createRewardedVideoListener() {
        return new SASRewardedVideoManager.RewardedVideoListener() {

            @Override
            public void onRewardReceived(SASRewardedVideoManager manager, SASReward sasReward) {
                // Copies the SDK reward's currency and amount into the host reward model before
                // reporting completion.
                MAdvertiseVideoReward reward = new MAdvertiseVideoReward(sasReward.getCurrency(), sasReward.getAmount());
                rewardedVideoCompleted(reward);
            }

            @Override
            public void onRewardedVideoAdClicked(SASRewardedVideoManager manager) {
                rewardedVideoClicked();
            }

            @Override
            public void onRewardedVideoAdClosed(SASRewardedVideoManager manager) {
                rewardedVideoClosed();
            }

            // Failures to load and to show are both reported as the same rewarded video error.
            @Override
            public void onRewardedVideoAdFailedToLoad(SASRewardedVideoManager manager, Exception exception) {
                rewardedVideoError(exception);
            }

            @Override
            public void onRewardedVideoAdFailedToShow(SASRewardedVideoManager manager, Exception exception) {
                rewardedVideoError(exception);
            }

            @Override
            public void onRewardedVideoAdLoaded(SASRewardedVideoManager manager, SASAdElement adElement) {
                rewardedVideoLoaded();
            }

            @Override
            public void onRewardedVideoAdShown(SASRewardedVideoManager manager) {
                rewardedVideoAppeared();
            }

            @Override
            public void onRewardedVideoEndCardDisplayed(SASRewardedVideoManager manager, ViewGroup endCard) {

            }

            @Override
            public void onRewardedVideoEvent(SASRewardedVideoManager manager, int event) {

            }
        };
    }

    private void readParameters() {
        // hasInvalidIds treats -1 in siteId or formatId, and a null or empty pageId, as unusable.
        siteId = MNGUtils.stringToInt(mParameters.get("siteId"));
        formatId = MNGUtils.stringToLong(mParameters.get("formatId"));
        pageId = mParameters.get("pageId");
    }

    private boolean hasInvalidIds() {
        // Also requires the SDK's shared configuration to be configured, which depends on
        // configureSdk having succeeded in the constructor.
        if (SASConfiguration.getSharedInstance().isConfigured() && formatId != -1 && siteId != -1 && pageId != null && !pageId.isEmpty()) {
            return false;
        }
        AdLog.logMessage(TAG, "Verify your Smart Ids");
        return true;
    }

    @Override
    public boolean createBanner(MNGFrame frame, MNGPreference preference) {
        // Returns false at once when the ids or configuration are unusable, so no SDK view is
        // created.
        if (hasInvalidIds()) {
            return false;
        }
        try {
            // The preference keyword is passed as the placement's targeting string.
            SASAdPlacement adPlacement = new SASAdPlacement(siteId, pageId, formatId, preference.getKeyword());
            if (preference.getKeyword() != null && preference.getKeyword().contains("semantic=")) {
                // A semantic value that is not a well-formed URL makes the URL constructor throw,
                // and the catch below turns that into a false return.
                adPlacement.setContentUrl(new URL(extractSemanticUrl(preference)));
            }
            bannerView = new SASBannerView(mContext);
            // The listener is attached before loadAd so no load callback is missed.
            bannerView.setBannerListener(createBannerListener());
            // The timer starts before the load request, so a load that never calls back is still
            // bounded by mTimeOut.
            scheduleTimer(mTimeOut);
            bannerView.loadAd(adPlacement);
            // True only means the request was started; success or failure arrives later through
            // the banner listener.
            return true;
        } catch (Exception exc) {
            return false;
        }
    }

    @Override
    public boolean createInfeed(MAdvertiseInfeedFrame frame, MNGPreference preference) {
        if (hasInvalidIds()) {
            return false;
        }
        try {
            SASAdPlacement adPlacement = new SASAdPlacement(siteId, pageId, formatId, preference.getKeyword());
            if (preference.getKeyword() != null && preference.getKeyword().contains("semantic=")) {
                adPlacement.setContentUrl(new URL(extractSemanticUrl(preference)));
            }
            // Kept in its own field, separate from bannerView, so an infeed load does not replace
            // a banner view.
            infeedBannerView = new SASBannerView(mContext);
            infeedBannerView.setBannerListener(createInfeedListener());
            scheduleTimer(mTimeOut);
            infeedBannerView.loadAd(adPlacement);
            return true;
        } catch (Exception exc) {
            return false;
        }
    }

    @Override
    public boolean createInterstitial(MNGPreference preference, boolean isFullscreen) {
        if (hasInvalidIds()) {
            return false;
        }
        try {
            SASAdPlacement adPlacement = new SASAdPlacement(siteId, pageId, formatId, preference.getKeyword());
            if (preference.getKeyword() != null && preference.getKeyword().contains("semantic=")) {
                adPlacement.setContentUrl(new URL(extractSemanticUrl(preference)));
            }
            // The placement is bound to the manager when it is built; loadAd then takes no
            // arguments.
            interstitialManager = new SASInterstitialManager(mContext, adPlacement);
            interstitialManager.setInterstitialListener(createInterstitialListener());
            scheduleTimer(mTimeOut);
            interstitialManager.loadAd();
            return true;
        } catch (Exception exc) {
            return false;
        }
    }

    @Override
    public boolean createNative(MNGPreference preference, boolean isNativeBanner) {
        if (hasInvalidIds()) {
            return false;
        }
        try {
            SASAdPlacement adPlacement = new SASAdPlacement(siteId, pageId, formatId, preference.getKeyword());
            if (preference.getKeyword() != null && preference.getKeyword().contains("semantic=")) {
                adPlacement.setContentUrl(new URL(extractSemanticUrl(preference)));
            }
            // The manager keeps the placement and reports through the native listener, which
            // stores the element and builds the native object.
            nativeAdManager = new SASNativeAdManager(mContext, adPlacement);
            nativeAdManager.setNativeAdListener(createNativeAdListener());
            scheduleTimer(mTimeOut);
            nativeAdManager.loadNativeAd();
            return true;
        } catch (Exception exc) {
            return false;
        }
    }

    @Override
    public boolean createRewardedVideo(MNGPreference preference) {
        if (hasInvalidIds()) {
            return false;
        }
        try {
            SASAdPlacement adPlacement = new SASAdPlacement(siteId, pageId, formatId, preference.getKeyword());
            if (preference.getKeyword() != null && preference.getKeyword().contains("semantic=")) {
                adPlacement.setContentUrl(new URL(extractSemanticUrl(preference)));
            }
            // Showing later needs this field, which isRewardedVideoReady and showRewardedVideo
            // both read.
            rewardedVideoManager = new SASRewardedVideoManager(mContext, adPlacement);
            rewardedVideoManager.setRewardedVideoListener(createRewardedVideoListener());
            scheduleTimer(mTimeOut);
            rewardedVideoManager.loadRewardedVideo();
            return true;
        } catch (Exception exc) {
            return false;
        }
    }

    @Override
    public boolean displayInterstitial() {
        // The readiness check also guards against a null manager before show is called.
        if (isInterstitialReady()) {
            interstitialManager.show();
            return true;
        }
        return false;
    }

    @Override
    public boolean isInterstitialReady() {
        // False until createInterstitial has built a manager and the SDK says the ad can be shown.
        return interstitialManager != null && interstitialManager.isShowable();
    }

    @Override
    public boolean isRewardedVideoReady() {
        // False until createRewardedVideo has built a manager and the SDK reports a loaded video.
        return rewardedVideoManager != null && rewardedVideoManager.hasRewardedVideo();
    }

    @Override
    public void releaseMemory() {
        // Shares the lock with buildNativeObject so the native object is not cleared while a
        // native load builds it.
        synchronized (this) {
            // Checks the managers in a fixed order and destroys and clears the first one found.
            if (interstitialManager != null) {
                interstitialManager.onDestroy();
                interstitialManager = null;
            } else if (rewardedVideoManager != null) {
                rewardedVideoManager.onDestroy();
                rewardedVideoManager = null;
            } else if (bannerView != null) {
                bannerView.onDestroy();
                bannerView = null;
            } else if (infeedBannerView != null) {
                infeedBannerView.onDestroy();
                infeedBannerView = null;
            } else if (nativeAdManager != null) {
                nativeAdManager.onDestroy();
                nativeAdManager = null;
                if (nativeObject != null) {
                    nativeObject = null;
                }
            }
            // The base class release runs inside the same lock, after the SDK object has been
            // destroyed.
            super.releaseMemory();
        }
    }

    @Override
    protected void setDebugMode(boolean mode) {
        super.setDebugMode(mode);
        // Keeps the SDK's logging in step with the adapter's debug flag.
        SASConfiguration.getSharedInstance().setLoggingEnabled(mode);
    }

    @Override
    public boolean showRewardedVideo() {
        // Shows only when the manager holds a loaded video; otherwise returns false without
        // calling the SDK.
        if (isRewardedVideoReady()) {
            rewardedVideoManager.showRewardedVideo();
            return true;
        }
        return false;
    }
}
