/*
 * Adapts Google Ad Manager ads to the SolteBex mediation contract. Banner, infeed, interstitial,
 * native and rewarded requests all pass through buildAdRequest, which merges the adapter's content
 * URL, the caller's preference (keywords, custom targeting, location, content URL) and the
 * non-personalized flag. Each create method checks the unit id, schedules the timeout timer and
 * starts an asynchronous load. The load's SDK callbacks report back through the base class's
 * did-load, did-fail and click hooks. Loaded ads and views are kept in fields that the display,
 * ready-check and native binding methods read later, and releaseMemory destroys or drops them.
 */
package com.soltebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.soltebex.SolteBexAdapter;
import com.soltebex.MNGNativeObject;
import com.soltebex.listener.MNGNativeObjectListener;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.util.AdLog;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGDisplayType;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.MNGUtilsCmp;
import com.soltebex.views.MAdvertiseNativeContainer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MNGNativeObjectListener so the MNGNativeObject built in toNativeObject can be given
 * this adapter as its listener.
 */
public class AdManagerAdapter extends SolteBexAdapter implements MNGNativeObjectListener {
    private final String adUnitId;
    private final String contentUrl;
    private AdManagerAdView infeedView;
    private AdManagerAdView bannerView;
    private AdManagerInterstitialAd interstitialAd;
    /**
     * Paired with interstitialAd: isInterstitialReady is true only when the ad object exists and
     * this flag is set. The flag is cleared on load failure, show failure and dismissal.
     */
    private boolean interstitialReady;
    private RewardedAd rewardedAd;
    /**
     * Works the same way as interstitialReady, but for rewardedAd. It is set on load and on show,
     * and cleared on load or show failure and on dismissal.
     */
    private boolean rewardedReady;
    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    private AdLoader adLoader;
    private MNGNativeObject nativeObject;
    /**
     * Stays false whenever a TCF consent string exists, because the constructor only computes it
     * when none is found.
     */
    private boolean nonPersonalized;
    /**
     * Null unless forceSize held valid JSON. A width or height of 0 makes buildAdSize and
     * resolveInfeedFrame ignore it.
     */
    private MNGFrame forcedFrame;

    public AdManagerAdapter(HashMap<String, String> params, Context context, Handler handler, int preferredHeightDP) {
        super(params, context, handler, preferredHeightDP);
        // Vendor consent is only consulted as a fallback when no TCF consent string is stored.
        // With a TCF string present, requests never carry the npa extra.
        if (MNGUtilsCmp.getConsentStringTCF(context) == null) {
            nonPersonalized = !MNGUtils.vendorEnabled(context, "Google Mobile Ads");
        }
        mContext = context;
        adUnitId = mParameters.get("unitId");
        contentUrl = mParameters.get("contentUrl");
        // Parsed here so forcedFrame is fixed before any create call reads it.
        parseForceSize(mParameters.get("forceSize"));
    }

    /**
     * Reports the banner through bannerView and mPreferredHeightDP, so the height must already be
     * set before the load completes; createBanner does this through buildAdSize before calling
     * loadAd.
     */
    private AdListener bannerListener() {
        return new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdManagerAdapter.this.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                bannerDidFail(new Exception(error.toString()));
            }

            @Override
            public void onAdLoaded() {
                bannerDidLoad(bannerView, mPreferredHeightDP);
            }
        };
    }

    /**
     * onAdLoaded passes mPreferredHeightDP, which createInfeed sets from the resolved frame before
     * the load starts.
     */
    private AdListener infeedListener() {
        return new AdListener() {
            @Override
            public void onAdClicked() {
                AdManagerAdapter.this.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                infeedDidFail(new Exception(error.toString()));
            }

            @Override
            public void onAdLoaded() {
                infeedDidLoad(infeedView, mPreferredHeightDP);
            }
        };
    }

    /**
     * Later settings override earlier ones: a valid preference content URL replaces the adapter's
     * contentUrl because setContentUrl is called a second time.
     */
    private AdManagerAdRequest.Builder buildAdRequest(MNGPreference preference) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        if (isValidContentUrl(contentUrl)) {
            builder.setContentUrl(contentUrl);
        }

        if (preference != null) {

            if (preference.getKeyword() != null && !preference.getKeyword().isEmpty()) {
                // Keywords are separated by ';'. Each piece is added whole as a keyword, and
                // pieces containing '=' also become custom targeting. For "sport=foot;news" the
                // keywords are "sport=foot" and "news", and the targeting is sport -> foot.
                String[] splitKeywords = preference.getKeyword().split(";");
                for (int i = 0; i < splitKeywords.length; i++) {
                    builder.addKeyword(splitKeywords[i]);
                    if (splitKeywords[i].contains("=")) {
                        // The -1 limit keeps trailing empty parts, so "age=" still yields two
                        // elements and index 1 exists. "age=" then has an empty value and is
                        // skipped, while "a=b=c" targets a -> b and drops the rest.
                        String[] keyValue = splitKeywords[i].split("=", -1);
                        String key = keyValue[0];
                        String value = keyValue[1];
                        if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
                            builder.addCustomTargeting(key, value);
                        }
                    }
                }
            }

            if (preference.getLocation() != null) {
                builder.setLocation(preference.getLocation());
            }
            if (isValidContentUrl(preference.getContentUrl())) {
                builder.setContentUrl(preference.getContentUrl());
            }
        }

        // The "npa"="1" network extra is the Google Mobile Ads flag for non-personalized ads. It
        // is attached only when no TCF string exists and the constructor's vendor check found
        // Google disabled.
        if (MNGUtilsCmp.getConsentStringTCF(mContext) == null) {
            if (nonPersonalized) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
        }
        return builder;
    }

    /**
     * Besides returning the size, this sets mPreferredHeightDP, which bannerListener later
     * reports. With forceSize {"w":300,"h":250} the banner is 300x250 and the height is 250.
     * Otherwise the first standard frame that fits mngFrameSize is used.
     */
    private AdSize buildAdSize(MNGFrame mngFrameSize) {
        if (forcedFrame != null && forcedFrame.getWidth() != 0 && forcedFrame.getHeight() != 0) {
            mPreferredHeightDP = forcedFrame.getHeight();
            return new AdSize(forcedFrame.getWidth(), forcedFrame.getHeight());
        }
        mPreferredHeightDP = fitStandardFrame(mngFrameSize).getHeight();
        return new AdSize(fitStandardFrame(mngFrameSize).getWidth(), fitStandardFrame(mngFrameSize).getHeight());
    }

    /**
     * Each create method returns false without starting a load when this check fails, that is,
     * when unitId is missing or empty.
     */
    private boolean hasValidUnitId() {
        if (adUnitId != null && !adUnitId.equals("")) {
            return true;
        }
        AdLog.log(TAG, "Verify your ids");
        return false;
    }

    @Override
    public boolean createBanner(MNGFrame mngFrame, MNGPreference preference) {
        if (!hasValidUnitId()) {
            return false;
        }
        bannerView = new AdManagerAdView(mContext);
        AdSize adSize = buildAdSize(mngFrame);
        bannerView.setAdSizes(adSize);
        bannerView.setAdUnitId(adUnitId);
        bannerView.setAdListener(bannerListener());
        scheduleTimer(mTimeOut);
        bannerView.loadAd(buildAdRequest(preference).build());
        return true;
    }

    @Override
    public boolean createInfeed(MAdvertiseInfeedFrame infeedFrame, MNGPreference preference) {
        if (!hasValidUnitId()) {
            return false;
        }
        // A complete forced frame wins over the caller's infeed frame. The chosen height also
        // becomes mPreferredHeightDP, which infeedListener reports.
        MNGFrame size = resolveInfeedFrame(infeedFrame);
        mPreferredHeightDP = size.getHeight();
        infeedView = new AdManagerAdView(mContext);
        infeedView.setAdListener(infeedListener());
        infeedView.setAdUnitId(adUnitId);
        // Layout params are in pixels, converted from dp by toLayoutParams, while the AdSize below
        // takes the same frame in dp.
        ViewGroup.LayoutParams layoutParams = toLayoutParams(size);
        infeedView.setLayoutParams(layoutParams);
        AdSize adSize = new AdSize(size.getWidth(), size.getHeight());
        infeedView.setAdSizes(adSize);
        scheduleTimer(mTimeOut);
        infeedView.loadAd(buildAdRequest(preference).build());
        return true;
    }

    @Override
    public boolean createInterstitial(MNGPreference adPreference, boolean isFullscreen) {
        if (!hasValidUnitId()) {
            return false;
        }
        scheduleTimer(mTimeOut);
        AdManagerAdRequest adRequest = buildAdRequest(adPreference).build();
        // The load is asynchronous and the ad object is only stored in onAdLoaded, so
        // displayInterstitial returns false until then.
        AdManagerInterstitialAd.load(mContext, adUnitId, adRequest, new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(AdManagerInterstitialAd adManagerInterstitialAd) {
                interstitialReady = true;
                interstitialDidLoad();
                interstitialAd = adManagerInterstitialAd;
                // The full-screen callback is attached at load time, so each show of this ad
                // reports failure or dismissal through these hooks.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        interstitialReady = false;
                        interstitialDidFail(new Exception(error.toString()));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Showing keeps the ad marked ready; only a show failure or a dismissal
                        // clears the flag.
                        interstitialReady = true;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialReady = false;
                        interstitialDisappear();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                interstitialReady = false;
                interstitialDidFail(new Exception(error.toString()));
            }
        });
        return true;
    }

    @Override
    public boolean createNative(MNGPreference preference, boolean isNativeBanner) {
        if (!hasValidUnitId()) {
            return false;
        }
        // Stores the preference's AdChoices position first, because mapAdChoicePlacement reads it
        // back through getAdChoicePosition while the options are built.
        if (preference != null) {
            setAdChoicePosition(preference.getAdChoicePosition());
        }
        // Requesting image URLs means the SDK may not download image drawables. That is why
        // bindIcon falls back to the icon URI and the cover is handled as a URL. Videos start with
        // sound on.
        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                .setAdChoicesPlacement(mapAdChoicePlacement())
                .setReturnUrlsForImageAssets(true)
                .setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(false)
                        .build())
                .build();
        adLoader = new AdLoader.Builder(mContext, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        // Each loaded ad gets a fresh NativeAdView that fills its parent.
                        // bindContainer later adds this view to the caller's container, and
                        // bindMediaView and bindCallToAction register views on it.
                        nativeAdView = new NativeAdView(mContext);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        nativeAdView.setLayoutParams(layoutParams);
                        nativeAd = ad;
                        nativeAdView.setNativeAd(nativeAd);
                        // The converted object is what the base class receives. nativeAd,
                        // nativeAdView and nativeObject are all set here, and
                        // registerViewForInteraction depends on them.
                        nativeObject = toNativeObject(nativeAd, mContext);
                        nativeObjectDidLoad(nativeObject);
                    }
                })
                .withNativeAdOptions(nativeAdOptions)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdManagerAdapter.this.onAdClicked();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        nativeObjectDidFail(new Exception(error.toString()));
                    }
                })
                .build();
        scheduleTimer(mTimeOut);
        adLoader.loadAd(buildAdRequest(preference).build());
        return true;
    }

    @Override
    public boolean createRewardedVideo(MNGPreference adPreference) {
        if (!hasValidUnitId()) {
            return false;
        }
        AdManagerAdRequest adRequest = buildAdRequest(adPreference).build();
        RewardedAd.load(mContext, adUnitId, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        // Only the ad and the flag are stored here; the full-screen callbacks are
                        // attached later, in showRewardedVideo.
                        rewardedAd = ad;
                        rewardedReady = true;
                        rewardedVideoLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedReady = false;
                        rewardedVideoError(new Exception(loadAdError.toString()));
                    }
                }
        );
        scheduleTimer(mTimeOut);
        return true;
    }

    @Override
    public boolean displayInterstitial() {
        // Showing needs an Activity, so a non-Activity context makes this return false even when
        // the ad is ready.
        if (isInterstitialReady() && mContext instanceof Activity) {
            interstitialAd.show((Activity) mContext);
            return true;
        }
        return false;
    }

    @Override
    public boolean isInterstitialReady() {
        if (interstitialAd != null) {
            return interstitialReady;
        }
        return false;
    }

    @Override
    public boolean isRewardedVideoReady() {
        return rewardedAd != null && rewardedReady;
    }

    /**
     * Needs a loaded native ad, because bindIcon reads nativeAd without a null check. Binding runs
     * in order: icon, media, call to action, and finally the container, which is reset and given
     * nativeAdView.
     */
    @Override
    public void registerViewForInteraction(MAdvertiseNativeContainer container, ViewGroup mediaView, ImageView adIconView, View callToActionView) {
        bindIcon(adIconView);
        bindMediaView(mediaView);
        bindCallToAction(callToActionView);
        bindContainer(container);
    }

    /**
     * Views and native objects are destroyed before their references are nulled; the interstitial,
     * the rewarded ad and the ad loader are only dereferenced. Afterwards both ready checks return
     * false because they need non-null ads. The base class's releaseMemory runs last.
     */
    @Override
    public void releaseMemory() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        if (infeedView != null) {
            infeedView.destroy();
            infeedView = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        if (rewardedAd != null) {
            rewardedAd = null;
        }
        if (adLoader != null) {
            adLoader = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }
        if (nativeObject != null) {
            nativeObject.destroy();
            nativeObject = null;
        }
        super.releaseMemory();
    }

    @Override
    public boolean showRewardedVideo() {
        if (isRewardedVideoReady() && mContext instanceof Activity) {
            // Set before show so the appearance, failure and dismissal events of this show reach
            // the rewarded hooks.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    rewardedReady = true;
                    rewardedVideoAppeared();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    rewardedReady = false;
                    rewardedVideoError(new Exception(adError.toString()));
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    rewardedReady = false;
                    rewardedVideoClosed();
                }
            });
            rewardedAd.show((Activity) mContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // The SDK reward's type and amount are copied as they are; for example, type
                    // "coins" with amount 10 becomes the same pair.
                    MAdvertiseVideoReward videoReward = new MAdvertiseVideoReward(rewardItem.getType(), rewardItem.getAmount());
                    rewardedVideoCompleted(videoReward);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Copies only non-null assets, and the cover URL is taken from the first image's URI. With a
     * null ad it returns an object with no fields, display type or badge set.
     */
    private MNGNativeObject toNativeObject(NativeAd nativeAd, Context context) {
        MNGNativeObject nativeObject = new MNGNativeObject(context, this);
        if (nativeAd != null) {
            if (nativeAd.getHeadline() != null) {
                nativeObject.setTitle(nativeAd.getHeadline());
            }
            if (nativeAd.getAdvertiser() != null) {
                nativeObject.setSocialContext(nativeAd.getAdvertiser());
            }
            if (nativeAd.getBody() != null) {
                nativeObject.setBody(nativeAd.getBody());
            }
            if (nativeAd.getCallToAction() != null) {
                nativeObject.setCallToAction(nativeAd.getCallToAction());
            }

            if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
                nativeObject.setAdCoverImageUrl(nativeAd.getImages().get(0).getUri().toString());
            }
            if (nativeAd.getIcon() != null) {
                nativeObject.setAdIconUrl(nativeAd.getIcon().getUri().toString());
            }
            if (nativeAd.getPrice() != null) {
                nativeObject.setPriceText(nativeAd.getPrice());
            }
            nativeObject.setDisplayType(MNGDisplayType.MNGDisplayTypeContent);
            // The badge is stored as a bitmap rendered from the view that MNGNativeObject.getBadge
            // builds for this context.
            nativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getBadge(context)));
        }
        return nativeObject;
    }

    /**
     * Maps the stored position code: 1 is top-left, 2 bottom-right and 3 bottom-left; any other
     * value, including 0, means top-right.
     */
    private int mapAdChoicePlacement() {
        int position = getAdChoicePosition();
        switch (position) {
            case 1:
                return NativeAdOptions.ADCHOICES_TOP_LEFT;
            case 2:
                return NativeAdOptions.ADCHOICES_BOTTOM_RIGHT;
            case 3:
                return NativeAdOptions.ADCHOICES_BOTTOM_LEFT;
            default:
                return NativeAdOptions.ADCHOICES_TOP_RIGHT;
        }
    }

    private void bindIcon(final ImageView adIconView) {
        if (adIconView == null) {
            return;
        }
        // Uses a drawable the SDK supplied when there is one. Otherwise nativeObject loads the
        // icon from its URI. With no icon asset, the view is set to transparent rather than left
        // as it was.
        if (nativeAd.getIcon() != null) {
            if (nativeAd.getIcon().getDrawable() != null) {
                adIconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            } else {
                if (nativeObject != null && nativeAd.getIcon().getUri() != null) {
                    nativeObject.displayIcon(adIconView, nativeAd.getIcon().getUri().toString());
                }
            }
        } else {
            adIconView.setImageResource(android.R.color.transparent);
        }
    }

    private void bindMediaView(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        if (nativeAd != null && nativeAdView != null) {
            // Only ads whose media content has video get a MediaView, which is added to the
            // caller's group and registered with nativeAdView. Image-only ads, and the case with
            // no native ad or view, fall back to nativeObject drawing the cover.
            if (nativeAd.getMediaContent() != null && nativeAd.getMediaContent().getVideoController() != null &&
                    nativeAd.getMediaContent().getVideoController().hasVideoContent()) {
                MediaView mediaView = new MediaView(mContext);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                mediaView.setLayoutParams(layoutParams);
                viewGroup.addView(mediaView);
                nativeAdView.setMediaView(mediaView);
            } else {
                nativeObject.displayCover(viewGroup);
            }
        } else {
            nativeObject.displayCover(viewGroup);
        }
    }

    private void bindCallToAction(View callToActionView) {
        // Registers the caller's view as the call-to-action view of nativeAdView; this is skipped
        // when either view is missing.
        if (callToActionView != null && nativeAdView != null) {
            nativeAdView.setCallToActionView(callToActionView);
        }
    }

    private void bindContainer(MAdvertiseNativeContainer container) {
        if (container == null) {
            return;
        }
        // The container is reset before nativeAdView is added, even when there is no view to add.
        container.resetContainer();
        if (nativeAdView != null) {
            container.addSubParent(nativeAdView);
        }
    }

    private MNGFrame resolveInfeedFrame(MAdvertiseInfeedFrame infeedFrame) {
        // Uses the same completeness rule as buildAdSize: both dimensions must be non-zero. For
        // example, forceSize {"w":320} gives height 0, so the infeed frame is used instead.
        if (forcedFrame != null && forcedFrame.getWidth() != 0 && forcedFrame.getHeight() != 0) {
            return forcedFrame;
        }
        return infeedFrame;
    }

    // Returns the first standard ad size that fits inside the given frame, or the frame itself.
    private MNGFrame fitStandardFrame(MNGFrame frame) {
        // Candidates are checked in this fixed order, medium rectangle first and banner last. The
        // first one that fits both width and height wins, and a frame smaller than every candidate
        // is returned unchanged.
        MNGFrame[] standardFrames = new MNGFrame[]{MNGAdSize.MNG_MEDIUM_RECTANGLE, MNGAdSize.MNG_LEADERBOARD, MNGAdSize.MNG_FULL_BANNER, MNGAdSize.MNG_LARGE_BANNER, MNGAdSize.MNG_BANNER};
        for (int i = 0; i < standardFrames.length; i++) {
            MNGFrame candidate = standardFrames[i];
            if (candidate.getWidth() <= frame.getWidth() && candidate.getHeight() <= frame.getHeight()) {
                return candidate;
            }
        }
        return frame;
    }

    private void parseForceSize(String forceSize) {
        if (forceSize == null) {
            return;
        }
        try {
            // optInt returns 0 for a missing or non-numeric key, so partial JSON yields a frame
            // with a zero side, which the size methods ignore. Malformed JSON throws and leaves
            // forcedFrame null.
            JSONObject jsonObject = new JSONObject(forceSize);
            forcedFrame = new MNGFrame(jsonObject.optInt("w"), jsonObject.optInt("h"));
        } catch (JSONException ignored) {
        }
    }

    private ViewGroup.LayoutParams toLayoutParams(MNGFrame frame) {
        // Converts dp to pixels, and the int casts truncate fractional results toward zero.
        int pixelWidth = (int) MNGUtils2.dpToPx(frame.getWidth(), mContext);
        int pixelHeight = (int) MNGUtils2.dpToPx(frame.getHeight(), mContext);
        return new ViewGroup.LayoutParams(pixelWidth, pixelHeight);
    }

    private boolean isValidContentUrl(String url) {
        // Length is checked on the trimmed value: a 512-character URL passes, 513 fails, and an
        // all-blank string fails. Callers still pass the untrimmed string to setContentUrl.
        return url != null && !url.trim().isEmpty() && url.trim().length() <= 512;
    }
}
