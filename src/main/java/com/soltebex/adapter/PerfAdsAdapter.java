/*
 * Adapts the SolteBex mediation base class to the Perf SDK for five formats: banner, interstitial,
 * native, infeed and rewarded video. Each create method checks the placement id, builds the SDK ad
 * object, registers a callback, copies targeting from MNGPreference, starts the timeout timer and
 * then calls loadAd. On load, if a bluestack listener was passed in and the SDK response carries a
 * bidding response, the raw response goes to that listener. Otherwise the base-class load hooks
 * are called. Native ads are turned into an MNGNativeObject and later bound to views through
 * registerViewForInteraction, and releaseMemory destroys the held SDK ad.
 */
package com.soltebex.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltebex.SolteBexAdapter;
import com.soltebex.MNGNativeObject;
import com.soltebex.listener.BluestackPerfListener;
import com.soltebex.listener.MAdvertiseRewardedVideoListener;
import com.soltebex.listener.MNGNativeObjectListener;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.sdk.listener.MNGNativeAdListener;
import com.soltebex.sdk.nativead.MAdvertiseNativeMedia;
import com.soltebex.sdk.nativead.MNGAdChoiceView;
import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.MNGPerfNativeAd;
import com.soltebex.sdk.perf.banner.BannerAd;
import com.soltebex.sdk.perf.infeed.InfeedAd;
import com.soltebex.sdk.perf.interstitial.InterstitialCache;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.listener.MNGInfeedListener;
import com.soltebex.sdk.perf.listener.MNGInterstitialAdListener;
import com.soltebex.sdk.perf.rewardedvideo.RewardedVideoAd;
import com.soltebex.sdk.perf.util.AdGender;
import com.soltebex.sdk.perf.util.MNGAdSize;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.util.AdLog;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtils;
import com.soltebex.views.MAdvertiseNativeContainer;

import java.util.HashMap;

/**
 * One instance is the SDK callback for banner and interstitial loading, interstitial lifecycle,
 * native ads, native objects and infeed ads; rewarded video instead gets an anonymous listener
 * from createRewardedVideoListener.
 */
public class PerfAdsAdapter extends SolteBexAdapter implements MNGAdListener, MNGInterstitialAdListener, MNGNativeAdListener, MNGNativeObjectListener, MNGInfeedListener {

    /**
     * Each format has its own field; the matching create method overwrites it, callbacks and
     * display methods read it, and releaseMemory nulls it.
     */
    private BannerAd bannerAd;
    private InterstitialCache interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    private MNGPerfNativeAd nativeAd;
    /**
     * Built from the loaded native ad in handleNativeAd and read by displayAdIcon; it is destroyed
     * together with nativeAd.
     */
    private MNGNativeObject nativeObject;
    private InfeedAd infeedAd;
    /**
     * Read from the "s" parameter at construction; a null or empty value makes every create method
     * return false without building an ad.
     */
    private String placementId;
    /**
     * Stays null with the four-argument constructor, so every load then goes through the
     * base-class hooks.
     */
    private BluestackPerfListener bluestackListener;

    public PerfAdsAdapter(HashMap<String, String> params, Context context, Handler handler, int preferredHeightDP) {
        super(params, context, handler, preferredHeightDP);
        placementId = mParameters.get("s");
    }

    public PerfAdsAdapter(HashMap<String, String> params, Context context, Handler handler, int preferredHeightDP, BluestackPerfListener listener) {
        super(params, context, handler, preferredHeightDP);
        this.bluestackListener = listener;
        placementId = mParameters.get("s");
    }

    /**
     * Picks an SDK size from the frame height, always keeping the frame width: height 60 gives the
     * 50-high banner, 120 gives the 90-high banner, and 300 gives a custom rectangle of width by
     * 300. A height of exactly 90 falls into the second case and exactly 250 into the third.
     */
    private MNGAdSize computeAdSize(MNGFrame frame) {
        if (frame.getHeight() < 90) {
            return MNGAdSize.getSolteBexHeight50Banner(frame.getWidth());
        } else if (frame.getHeight() < 250) {
            return MNGAdSize.getSolteBexHeight90Banner(frame.getWidth());
        } else {
            return MNGAdSize.getSolteBexSizeCustomRectangle(frame.getWidth(), frame.getHeight());
        }
    }

    /**
     * Logs and returns false on a null or empty id, so callers can stop before creating any SDK
     * object.
     */
    private boolean isPlacementIdValid() {
        if (placementId == null || placementId.equals("")) {
            AdLog.log(TAG, "Verify your ids");
            return false;
        }
        return true;
    }

    /**
     * Only the female and male preference values map to an SDK gender; any other value returns
     * null, and each targeting method then leaves gender unset.
     */
    private AdGender genderOf(MNGPreference preferencies) {
        switch (preferencies.getGender()) {
            case MNGGenderFemale:
                return AdGender.FEMALE;
            case MNGGenderMale:
                return AdGender.MALE;
        }
        return null;
    }

    /**
     * Must run after bannerAd is assigned. An age of -1 means unset; other ages are sent as text,
     * so 25 becomes "25". Null location and null or empty keywords are skipped.
     */
    private void applyBannerTargeting(MNGPreference preferencies){
        if (preferencies != null) {
            if (genderOf(preferencies) != null) {
                bannerAd.setGender(genderOf(preferencies));
            }
            if (preferencies.getAge() != -1) {
                bannerAd.setAge(preferencies.getAge() + "");
            }
            if (preferencies.getLocation() != null) {
                bannerAd.setLocation(preferencies.getLocation());
            }
            if (preferencies.getKeyword() != null && !preferencies.getKeyword().isEmpty()) {
                bannerAd.setKeyWords(preferencies.getKeyword());
            }
        }
    }

    /**
     * Same rules as banner targeting, applied to the interstitial cache, which must already be
     * created.
     */
    private void applyInterstitialTargeting(MNGPreference preferencies){
        if (preferencies != null) {
            if (genderOf(preferencies) != null) {
                interstitialAd.setGender(genderOf(preferencies));
            }
            if (preferencies.getAge() != -1) {
                interstitialAd.setAge(preferencies.getAge() + "");
            }
            if (preferencies.getLocation() != null) {
                interstitialAd.setLocation(preferencies.getLocation());
            }

            if (preferencies.getKeyword() != null && !preferencies.getKeyword().isEmpty()) {
                interstitialAd.setKeyWords(preferencies.getKeyword());
            }
        }
    }

    /**
     * Same rules applied to infeedAd, which createInfeed assigns before calling this.
     */
    private void applyInfeedTargeting(MNGPreference preferencies){
        if (preferencies != null) {
            if (genderOf(preferencies) != null) {
                infeedAd.setGender(genderOf(preferencies));
            }
            if (preferencies.getAge() != -1) {
                infeedAd.setAge(preferencies.getAge() + "");
            }
            if (preferencies.getLocation() != null) {
                infeedAd.setLocation(preferencies.getLocation());
            }
            if (preferencies.getKeyword() != null && !preferencies.getKeyword().isEmpty()) {
                infeedAd.setKeyWords(preferencies.getKeyword());
            }
        }
    }

    /**
     * Same rules as the other formats; String.valueOf gives the same text as the string
     * concatenation used elsewhere.
     */
    private void applyRewardedTargeting(MNGPreference preferencies){
        if (preferencies != null) {
            if (genderOf(preferencies) != null) {
                rewardedVideoAd.setGender(genderOf(preferencies));
            }
            if (preferencies.getAge() != -1) {
                rewardedVideoAd.setAge(String.valueOf(preferencies.getAge()));
            }
            if (preferencies.getLocation() != null) {
                rewardedVideoAd.setLocation(preferencies.getLocation());
            }

            if (preferencies.getKeyword() != null && !preferencies.getKeyword().isEmpty()) {
                rewardedVideoAd.setKeyWords(preferencies.getKeyword());
            }
        }
    }

    /**
     * Besides the shared targeting fields, this stores the ad-choice position, which
     * setupNativeContainer later reads through getAdChoicePosition.
     */
    private void applyNativeTargeting(MNGPreference preferencies) {
        if (preferencies != null) {
            if (preferencies.getKeyword() != null && !preferencies.getKeyword().isEmpty()) {
                nativeAd.setKeyWord(preferencies.getKeyword());
            }
            if (preferencies.getAge() != -1) {
                nativeAd.setAge(preferencies.getAge() + "");
            }
            if (preferencies.getLocation() != null) {
                nativeAd.setLocation(preferencies.getLocation());
            }
            if (genderOf(preferencies) != null) {
                nativeAd.setGender(genderOf(preferencies));
            }
            setAdChoicePosition(preferencies.getAdChoicePosition());
        }
    }

    /**
     * Uses the SDK's preferred height when positive, otherwise the adapter's. For example, a
     * preferred height of 0 after a 90-high size was chosen reports 90, because createBanner
     * stored that height in mPreferredHeightDP.
     */
    private void dispatchBannerLoaded() {
        int height = 0;
        if (bannerAd.getPreferredHeight() > 0) {
            height = bannerAd.getPreferredHeight();
        } else {
            height = mPreferredHeightDP;
        }
        this.bannerDidLoad(bannerAd, height);
    }

    /**
     * A bidding response goes to the bluestack listener instead of the normal load hook, so
     * bannerDidLoad is not called on that path.
     */
    private void deliverBannerAd() {
        if (bluestackListener != null && bannerAd.getAdResponse().getBiddingResponse() != null) {
            bluestackListener.bannerAdResponse(bannerAd.getAdResponse());
        } else {
            dispatchBannerLoaded();
        }
    }

    /**
     * Same choice as for banners: a bidding response goes to the bluestack listener, otherwise the
     * base interstitial load hook is called.
     */
    private void deliverInterstitialAd() {
        if (bluestackListener != null && interstitialAd.getAdResponse().getBiddingResponse() != null) {
            bluestackListener.interstitialAdResponse(interstitialAd.getAdResponse());
        } else {
            interstitialDidLoad();
        }
    }

    @Override
    public boolean createBanner(MNGFrame frame, MNGPreference preferencies) {
        if (!isPlacementIdValid()) {
            return false;
        }

        // create banner ad
        MNGAdSize mngAdSize = computeAdSize(frame);
        // Overwrites the constructor's preferred height with the height of the chosen size, so the
        // fallback in dispatchBannerLoaded reports the size actually requested.
        mPreferredHeightDP = mngAdSize.getHeight();

        bannerAd = new BannerAd(mContext, placementId,mngAdSize);
        // The listener is set before targeting and loading so that onAdLoaded and onError reach
        // this adapter.
        bannerAd.setAdListener(this);

        // apply user preferences
        applyBannerTargeting(preferencies);

        // The timer starts before loadAd so the timeout covers the whole load.
        scheduleTimer(mTimeOut);
        bannerAd.loadAd();
        return true;
    }

    @Override
    public boolean createInterstitial(MNGPreference preferencies, boolean isFullscreen) {
        if (!isPlacementIdValid()) {
            return false;
        }

        // create interstitial ad
        interstitialAd = new InterstitialCache(mContext, placementId);
        // Registers this adapter for both load callbacks and dismissal callbacks.
        interstitialAd.setListener(this);

        //apply user preferences
        applyInterstitialTargeting(preferencies);

        // initialize ad
        scheduleTimer(mTimeOut);
        interstitialAd.loadAd();
        return true;
    }

    @Override
    public boolean createNative(MNGPreference preferencies, boolean isNativeBanner) {
        if (!isPlacementIdValid()) {
            return false;
        }

        //create native ad
        nativeAd = new MNGPerfNativeAd(mContext, placementId);
        // Native results arrive through the MNGNativeAd overloads of onAdLoaded and onError.
        nativeAd.setNativeAdListener(this);

        // apply user preferences
        applyNativeTargeting(preferencies);

        scheduleTimer(mTimeOut);
        nativeAd.loadAd();
        return true;
    }

    @Override
    public boolean createInfeed(MAdvertiseInfeedFrame frame, MNGPreference preferencies) {
        if (!isPlacementIdValid()) {
            return false;
        }

        // The infeed size comes straight from the frame, with no mapping as in computeAdSize.
        infeedAd = new InfeedAd(mContext, placementId, frame.getWidth(), frame.getHeight());
        infeedAd.setInfeedListener(this);
        // Kept so onInfeedLoaded can report the frame height to infeedDidLoad.
        mPreferredHeightDP = frame.getHeight();

        // apply user preferences
        applyInfeedTargeting(preferencies);

        scheduleTimer(mTimeOut);
        infeedAd.loadAd();
        return true;
    }

    @Override
    public boolean createRewardedVideo(MNGPreference preferencies) {
        if (!isPlacementIdValid()) {
            return false;
        }

        // create rewarded video ad
        rewardedVideoAd = new RewardedVideoAd(mContext, placementId);
        // Rewarded events go through a separate listener object, so this class's own callbacks
        // never see them.
        rewardedVideoAd.setListener(createRewardedVideoListener());

        //apply user preferences
        applyRewardedTargeting(preferencies);

        // initialize ad
        scheduleTimer(mTimeOut);
        rewardedVideoAd.loadAd();
        return true;
    }

    @Override
    public boolean displayInterstitial() {
        // The readiness check also guards against show being called before createInterstitial,
        // when the field is still null.
        if (isInterstitialReady()) {
            interstitialAd.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isInterstitialReady() {
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public boolean showRewardedVideo() {
        // Returns false without showing when no rewarded ad was created or it has not finished
        // loading.
        if (isRewardedVideoReady()) {
            rewardedVideoAd.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isRewardedVideoReady() {
        return rewardedVideoAd != null && rewardedVideoAd.isReady();
    }

    /**
     * Only the first non-null ad in the order banner, interstitial, native, infeed, rewarded is
     * destroyed and nulled. The native object is destroyed only on the native branch, and the base
     * class is released in every case.
     */
    @Override
    public void releaseMemory() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        } else if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        } else if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
            if (nativeObject != null) {
                nativeObject.destroy();
                nativeObject = null;
            }
        } else if (infeedAd != null) {
            infeedAd.destroy();
            infeedAd = null;
        } else if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        super.releaseMemory();
    }

    /**
     * A null ad is reported as a native failure; otherwise the built object is kept in
     * nativeObject for later view binding before the load is announced.
     */
    private void handleNativeAd(MNGNativeAd ad) {
        if (ad != null) {
            nativeObject = createNativeObject(ad, mContext);
            nativeObjectDidLoad(nativeObject);
        } else {
            nativeObjectDidFail(new Exception("Native Ad is NULL"));
        }
    }

    /**
     * Dispatches on mAdsType, which the base class holds. Only banner and interstitial are handled
     * because native and infeed loads have their own callbacks, and any other type does nothing
     * here.
     */
    @Override
    public void onAdLoaded(MNGAd ad) {
        switch (mAdsType) {
            case SolteBexTypeBanner:
                deliverBannerAd();
                break;
            case SolteBexTypeInterstitial:
                deliverInterstitialAd();
                break;
        }
    }

    /**
     * Banner, interstitial and native errors go to their matching failure hooks; for any other
     * type this callback reports nothing.
     */
    @Override
    public void onError(MNGAd ad, Exception e) {
        switch (mAdsType) {
            case SolteBexTypeBanner:
                bannerDidFail(e);
                break;
            case SolteBexTypeInterstitial:
                interstitialDidFail(e);
                break;
            case SolteBexTypeNative:
                nativeObjectDidFail(e);
                break;
        }
    }

    /**
     * Forwards to the base class click hook so clicks are reported in one place.
     */
    @Override
    public void onAdClicked(MNGAd ad) {
        this.onAdClicked();
    }

    /**
     * Empty; the shown callback has no base-class notification here.
     */
    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdShownVpaid() {

    }

    /**
     * Reads the response from the nativeAd field rather than the callback argument; without a
     * bidding response the argument is turned into a native object.
     */
    @Override
    public void onAdLoaded(MNGNativeAd ad) {
        if (bluestackListener != null && nativeAd.getAdResponse().getBiddingResponse() != null) {
            bluestackListener.nativeAdResponse(nativeAd.getAdResponse());
        } else {
            handleNativeAd(ad);
        }
    }

    @Override
    public void onAdClicked(MNGNativeAd ad) {
        this.onAdClicked();
    }

    /**
     * Native errors always go to the native-object failure hook, whatever mAdsType is.
     */
    @Override
    public void onError(MNGNativeAd ad, Exception e) {
        nativeObjectDidFail(e);
    }

    /**
     * A dismissed interstitial is reported through the base class disappear hook.
     */
    @Override
    public void onInterstitialDismissed(MNGAd ad) {
        interstitialDisappear();
    }

    @Override
    public void onInterstitialDisplayed(MNGAd ad) {
    }

    /**
     * Routes infeed clicks through onAdClicked(MNGAd), which ends at the base click hook.
     */
    @Override
    public void onInfeedClicked(MNGAd ad) {
        onAdClicked(ad);
    }

    /**
     * Both infeed error callbacks report the same failure hook.
     */
    @Override
    public void onInfeedError(MNGAd ad, Exception e) {
        infeedDidFail(e);
    }

    @Override
    public void onInfeedFailed(MNGAd ad, Exception e) {
        infeedDidFail(e);
    }

    /**
     * On the normal path, reports the frame height stored by createInfeed rather than a height
     * taken from the SDK.
     */
    @Override
    public void onInfeedLoaded(MNGAd ad) {
        if (bluestackListener != null && infeedAd.getAdResponse().getBiddingResponse() != null) {
            bluestackListener.infeedAdResponse(infeedAd.getAdResponse());
        } else {
            infeedDidLoad(infeedAd, mPreferredHeightDP);
        }
    }

    /**
     * Mirrors the debug flag into the SDK utilities so both layers log at the same level.
     */
    @Override
    protected void setDebugMode(boolean isDebug) {
        super.setDebugMode(isDebug);
        MNGUtils2.setDebugEnabled(isDebug);
    }

    /**
     * Binds a loaded native ad to the app's views in a fixed order: icon, media, click target,
     * then the container. Each step does nothing when its view or the needed ad state is null, so
     * calling this before a native load has no effect.
     */
    @Override
    public void registerViewForInteraction(MAdvertiseNativeContainer container, ViewGroup mediaView, ImageView iconView, View clickableView) {
        displayAdIcon(iconView);
        attachMediaView(mediaView);
        registerView(clickableView);
        setupNativeContainer(container);
    }

    /**
     * Without an icon URL the view is still set to the object's empty-icon state.
     */
    private void displayAdIcon(ImageView iconView) {
        if (iconView != null && nativeObject != null) {
            if (nativeObject.getAdIconUrl() != null) {
                nativeObject.displayIcon(iconView, nativeObject.getAdIconUrl());
            } else {
                nativeObject.displayIconEmpty(iconView);
            }
        }
    }

    /**
     * Clears the app's media view, then adds a media view filling the parent and hands it to the
     * SDK so the SDK can render the cover into it.
     */
    private void attachMediaView(ViewGroup mediaView) {
        if (nativeAd != null && mediaView != null && mContext != null) {
            mediaView.removeAllViews();
            MAdvertiseNativeMedia coverImage = new MAdvertiseNativeMedia(mContext);
            coverImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            nativeAd.setMediaView(coverImage);
            mediaView.addView(coverImage);
        }
    }

    /**
     * Click tracking is registered on the clickable view only.
     */
    private void registerView(View clickableView) {
        if (nativeAd != null && clickableView != null) {
            nativeAd.registerViewForInteraction(clickableView);
        }
    }

    /**
     * The container is reset even when no native ad exists. When the SDK provides an ad-choice
     * view, it is added at the position stored by applyNativeTargeting.
     */
    private void setupNativeContainer(MAdvertiseNativeContainer nativeAdContainer) {
        if (nativeAdContainer != null) {
            nativeAdContainer.resetContainer();
            if (nativeAd != null) {
                nativeAd.setupViewability(nativeAdContainer);
                if (mContext != null) {
                    MNGAdChoiceView adChoiceView = nativeAd.getAdChoiceView(mContext);
                    if (adChoiceView != null) {
                        nativeAdContainer.addAdChoice(adChoiceView, getAdChoicePosition());
                    }
                }
            }
        }
    }

    /**
     * Copies only non-null SDK fields. The category becomes the social context and the description
     * becomes the body, and only the first screenshot is used as the cover, so a three-element
     * array yields its element at index 0. The badge bitmap is rendered from a view, and the star
     * rating is always set.
     */
    MNGNativeObject createNativeObject(MNGNativeAd newAd, Context context) {
        MNGNativeObject nativeObj = new MNGNativeObject(context, this);

        if (newAd.getTitle() != null) {
            nativeObj.setTitle(newAd.getTitle());
        }

        if (newAd.getCategory() != null) {
            nativeObj.setSocialContext(newAd.getCategory());
        }

        if (newAd.getDescription() != null) {
            nativeObj.setBody(newAd.getDescription());
        }

        if (newAd.getIconURL() != null) {
            nativeObj.setAdIconUrl(newAd.getIconURL());
        }

        if (newAd.getCallToActionButtonText() != null) {
            nativeObj.setCallToAction(newAd.getCallToActionButtonText());
        }

        if (newAd.getScreenshotURLs() != null && newAd.getScreenshotURLs().length > 0) {
            nativeObj.setAdCoverImageUrl(newAd.getScreenshotURLs()[0]);
        }

        nativeObj.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getBadge(context)));
        nativeObj.setStarRating(newAd.getAverageUserRating());
        return nativeObj;
    }

    /**
     * Each callback forwards to the matching base-class rewarded hook, except load, which may
     * divert to the bluestack listener.
     */
    private MAdvertiseRewardedVideoListener createRewardedVideoListener() {
        return new MAdvertiseRewardedVideoListener() {
            @Override
            public void onRewardedVideoAppeared() {
                rewardedVideoAppeared();
            }

            @Override
            public void onRewardedVideoClicked() {
                rewardedVideoClicked();
            }

            @Override
            public void onRewardedVideoClosed() {
                rewardedVideoClosed();
            }

            @Override
            public void onRewardedVideoCompleted(MAdvertiseVideoReward reward) {
                rewardedVideoCompleted(reward);
            }

            @Override
            public void onRewardedVideoError(Exception error) {
                rewardedVideoError(error);
            }

            @Override
            public void onRewardedVideoLoaded() {
                // Reads the response from the rewardedVideoAd field held by the enclosing adapter.
                if (bluestackListener != null && rewardedVideoAd.getAdResponse().getBiddingResponse() != null) {
                    bluestackListener.rewardedVideoAdResponse(rewardedVideoAd.getAdResponse());
                } else {
                    rewardedVideoLoaded();
                }
            }
        };
    }

    /**
     * Empty; completion of an ad triggers no base-class notification.
     */
    @Override
    public void notfiyAdCompleted(MNGAd ad) {

    }
}
