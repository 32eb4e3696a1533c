/*
 * Runs a header-bidding round across up to four ad SDKs (Amazon, Criteo, Smart AdServer and
 * Facebook Audience Network), then asks a performance adapter for the ad, passing the collected
 * bids along as keywords. A create call first records the ad type and request data, starts a
 * timeout and asks every created bidder for a bid. Each bidder answers through a load or fail
 * callback, which stores its data and sets its filled flag. When the answered count matches
 * bidderCount, the keywords are appended to the preference and dispatchLoad drives the fallback
 * adapter for the recorded type. The fallback either loads its own ad through the wrapping
 * listeners built here, or replies through the *AdResponse callbacks, which pick the winning SDK
 * by adapter name and render its ad from the stored bid. Readiness and display go to the fallback
 * until responseReceived is set, and to the SDK objects kept in fields after that.
 */
package com.soltebex.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.ads.DTBAdResponse;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.soltebex.SolteBexAdapter;
import com.soltebex.MNGNativeObject;
import com.soltebex.bidding.AdRequestUtils;
import com.soltebex.bidding.AmazonBidder;
import com.soltebex.bidding.FacebookBidder;
import com.soltebex.bidding.SmartAdserverBidding;
import com.soltebex.listener.BluestackAmazonListener;
import com.soltebex.listener.BluestackCriteoListener;
import com.soltebex.listener.BluestackFBANBListener;
import com.soltebex.listener.BluestackPerfListener;
import com.soltebex.listener.BluestackSASListener;
import com.soltebex.listener.CriteoBannerListener;
import com.soltebex.listener.CriteoInterstitialListener;
import com.soltebex.listener.MAdvertiseRewardedVideoListener;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGInfeedListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.util.AdLog;
import com.soltebex.util.AdRequestType;
import com.soltebex.util.DebugSettings;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGServer;
import com.soltebex.util.MNGStackHB;
import com.soltebex.util.MNGUtils;
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.rewarded.SASRewardedVideoManager;
import com.smartadserver.android.library.ui.SASBannerView;
import com.smartadserver.android.library.ui.SASInterstitialManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Acts as one adapter toward its caller while implementing the callback interface of every bidder,
 * so each bidder reports back to this single object. Ad results are reported through the inherited
 * bannerDidLoad, interstitialDidLoad, nativeObjectDidLoad and similar methods, whichever path
 * produced them. Most state lives in plain fields that are shared by the bid callbacks, the load
 * methods and the readiness methods.
 */
public class BluestackBiddingAdapter extends SolteBexAdapter implements BluestackCriteoListener, BluestackSASListener, BluestackAmazonListener, BluestackPerfListener, BluestackFBANBListener {

    // ---------------------------------------------------------------------------------------------
    // MEMBERS
    // ---------------------------------------------------------------------------------------------

    private MNGPreference preference;
    /**
     * Frame given to createBanner. It is reused by the fallback banner load and handed to the
     * Facebook bidder, and its height is used by the Criteo banner and infeed callbacks.
     */
    private MNGFrame bannerFrame;
    private MAdvertiseInfeedFrame infeedFrame;

    // 1 banner, 2 interstitial, 3 infeed, 4 rewarded video, 5 native
    private int requestType;
    /**
     * Set by dispatchLoad when the fallback request starts. It is used only to log elapsed
     * milliseconds in the fallback listeners and the *AdResponse callbacks.
     */
    private long startTime;
    /**
     * Fullscreen flag from createInterstitial, passed unchanged to the fallback interstitial
     * request in loadInterstitial.
     */
    private boolean fullScreen;

    // Bidders Index
    private int amazonIndex = -1;
    /**
     * Each index is the position of that SDK's entry in the server list, or -1 when detectBidders
     * found none. A bidder is only created when its index is above -1.
     */
    private int criteoIndex = -1;
    private int smartIndex = -1;
    private int facebookIndex = -1;

    // Bidders status
    private boolean amazonFilled = false;
    /**
     * A filled flag is set when its bidder answers, whether with a bid or a failure. It therefore
     * marks that an answer arrived, not that the bidder won. Nothing in the shown code sets these
     * flags back to false.
     */
    private boolean criteoFilled = false;
    private boolean smartFilled = false;
    private boolean facebookFilled = false;
    /**
     * Number of bidders actually created in initBidders. fetchKeywordsIfReady waits until the
     * answered count equals it. When it is zero, each create call starts the fallback load at once
     * with empty keywords, because no bid callback will ever arrive.
     */
    private int bidderCount = 0;

    // Adapters & Perf
    private SolteBexAdapter fallbackAdapter;
    /**
     * Timing record for the fallback request. startPerfTimer creates it in debug mode only, and
     * endPerfLoaded or endPerfFailed closes and logs it.
     */
    private MNGStackHB perfTask;

    // Criteo objects
    private HashMap<String, Object> criteoSlots = new HashMap<>();
    /**
     * Criteo bid data. criteoKey is adId, an underscore and placement, and it is the key under
     * which loadCriteo files the slot in criteoSlots. The key, the price and the bid id are all
     * passed to MNGUtils.getKeywords.
     */
    private String criteoKey;
    private String criteoPrice;
    private String criteoBidId;
    private Object criteoBidder;

    // Amazon Objects
    private DTBAdResponse amazonResponse;
    /**
     * Amazon bidder, kept so setDebugMode can switch its logging. amazonResponse holds the last
     * Amazon bid and goes into the keywords as it is.
     */
    private AmazonBidder amazonBidder;

    // Smart AdServer Objects
    private HashMap<String, Object> smartResponses = new HashMap<>();
    /**
     * Price and currency of the Smart bid, kept as strings for the keywords. smartResponses keeps
     * each full Smart response under its bid id, so the loadSmart* methods can build the ad the
     * fallback picked.
     */
    private String smartCpm;
    private String smartCurrency;
    private SASInterstitialManager smartInterstitial;
    private SmartAdserverBidding smartBidder;
    private SASRewardedVideoManager smartRewardedManager;

    // Facebook Objects
    private String fbPlacementId;
    /**
     * The Facebook ad objects are kept in fields once a load starts, so the readiness and show
     * methods can query them later. The three id strings come from loadAudienceNetwork and go into
     * the keywords.
     */
    private InterstitialAd interstitialAd;
    private String fbNativeId;
    private boolean nativeBannerMode;
    private RewardedVideoAd rewardedVideoAd;
    private String fbExtraId;
    private FacebookBidder facebookBidder;

    // Context
    private final Context context;

    // responses
    private boolean responseReceived = false;

    /**
     * Value of the "s" server parameter. It is used only inside the bid id that initBidders
     * builds.
     */
    private final String placementId;

    // Debugging
    private boolean debugEnabled = false;
    /**
     * Set by interstitialAdResponse when Criteo wins an interstitial. From then on,
     * isInterstitialReady and displayInterstitial route to Criteo ahead of the Facebook and Smart
     * objects. initCriteo resets it to false.
     */
    private boolean criteoInterstitial = false;
    /**
     * Static, so every instance writes to one shared array, and each constructor replaces it with
     * an empty one through initDebugMode. Entries are only added when debug mode is on.
     */
    public static JSONArray jsonLog;

    // ---------------------------------------------------------------------------------------------
    // CONSTRUCTOR
    // ---------------------------------------------------------------------------------------------

    public BluestackBiddingAdapter(MNGServer server, Context context, Handler handler, int preferredHeightDP) {
        // The fallback adapter is built before any bidder starts, because dispatchLoad,
        // isInterstitialReady and isRewardedVideoReady use it without a null check.
        super(server.getParameter(), context, handler, preferredHeightDP);

        AdLog.log("Bluestack Bidding", "Init Bluestack Bidding Adapter");

        // INIT
        this.context = context;
        fallbackAdapter = new PerfAdsAdapter(server.getParameter(), context, handler, preferredHeightDP, this);
        placementId = server.getParameter().get("s");
        // initDebugMode must run before detectBidders. initBidders hands debugEnabled to every
        // bidder constructor, and would pass false if the debug settings had not been read yet.
        initDebugMode();
        detectBidders(server);

    }

    // ---------------------------------------------------------------------------------------------
    // INITIALIZATION
    // ---------------------------------------------------------------------------------------------

    /**
     * Detect available bidders in mediation order
     * @param server Server
     */
    private void detectBidders(MNGServer server) {
        // Scans the mediation list once and recognises an SDK only by its exact adapter name. If a
        // name appears more than once, the last position wins, because each later match overwrites
        // the index.
        for (int i = 0; i < server.getMngServers().size(); i++) {
            if (server.getMngServers().get(i).getAdapterName().equals("AmazonAPS")) {
                AdLog.log("Bluestack Bidding", "Amazon SDK OK");
                amazonIndex = i;
            }
            if (server.getMngServers().get(i).getAdapterName().equals("criteo")) {
                AdLog.log("Bluestack Bidding", "Criteo SDK OK");
                criteoIndex = i;
            }
            if (server.getMngServers().get(i).getAdapterName().equals("smartAdserverRtbHBinApp")) {
                AdLog.log("Bluestack Bidding", "Smart SDK OK");
                smartIndex = i;
            }
            if (server.getMngServers().get(i).getAdapterName().equals("FBInAppBidding")) {
                AdLog.log("Bluestack Bidding", "Facebook SDK OK");
                facebookIndex = i;
            }
        }

        // Bidders are built only after the whole list has been scanned, so every index is final
        // when the constructors receive their server entry.
        initBidders(server);
    }

    /**
     * Initialize Amazon Publisher Service, Criteo, Smart AdServer and Facebook Audience Network bidders
     * @param server Server
     */
    private void initBidders(MNGServer server) {

        // Global Object
        String bidId = System.currentTimeMillis() + "//" + placementId + "//" + MNGUtils.getAdvertisingId(context) + "//" + (int)(Math.random() * 100000);

        // Init Amazon
        if (amazonIndex > -1 && MNGUtils2.isClassAvailable("com.amazon.device.ads.DTBAdRequest")) {
            // A bidder is counted only when its entry exists and its SDK class can be loaded at
            // runtime. Every bidder gets the same bid id: the current time, the placement id, the
            // advertising id and a random integer from 0 to 99999, joined by "//". Each bidder
            // also receives this adapter as its callback target.
            AdLog.log("Bluestack Bidding", "Amazon HB ON");
            bidderCount++;
            amazonBidder = new AmazonBidder(server.getMngServers().get(amazonIndex), context, this, bidId, debugEnabled);
        }

        // Init Criteo
        if (criteoIndex > -1 && MNGUtils2.isClassAvailable("com.criteo.publisher.Criteo") && MNGUtils2.isClassAvailable("com.madvertise.mediation.criteo.BluestackCriteoInit")) {
            // Criteo needs both its SDK class and the mediation bridge class. The count is raised
            // inside initCriteo, so a failed reflective build leaves bidderCount unchanged.
            initCriteo(server, bidId);
        }

        // Init Smart AdServer
        if (smartIndex > -1 && MNGUtils2.isClassAvailable("com.smartadserver.android.library.ui.SASBannerView")) {
            AdLog.log("Bluestack Bidding", "Smart HB ON");
            bidderCount++;
            smartBidder = new SmartAdserverBidding(server.getMngServers().get(smartIndex), context, this, bidId, debugEnabled);
        }

        // Init Facebook
        if (facebookIndex > -1 && MNGUtils2.isClassAvailable("com.facebook.ads.AudienceNetworkAds")) {
            AdLog.log("Bluestack Bidding", "Facebook HB ON");
            bidderCount++;
            // Facebook is the only bidder asked for native ads (see createNative). It is also
            // asked for banners, interstitials and rewarded video.
            facebookBidder = new FacebookBidder(server.getMngServers().get(facebookIndex), context, this, bidId, debugEnabled);
        }
    }

    /**
     * Init Criteo by class loading
     * @param server Server
     * @param bidId String
     */
    private void initCriteo(MNGServer server, String bidId) {
        try {
            // Starting false means interstitials are shown through Facebook, Smart or the fallback
            // until a Criteo win is reported.
            criteoInterstitial = false;

            AdLog.log("Bluestack Bidding", "Criteo HB ON");
            // The Criteo bidder is loaded by class name and built through reflection, so this
            // class refers to it only as an Object.
            Class criteo = Class.forName("com.madvertise.mediation.criteo.BluestackBiddingHBCriteo");

            // The constructor must take exactly MNGServer, Context, BluestackCriteoListener,
            // String and a primitive boolean. Boolean.TYPE selects the primitive, so a constructor
            // declared with a Boolean object parameter would not be found.
            Constructor ctor = criteo.getConstructor(MNGServer.class, Context.class, BluestackCriteoListener.class, String.class, Boolean.TYPE);
            criteoBidder = ctor.newInstance(new Object[] { server.getMngServers().get(criteoIndex), context, this, bidId, debugEnabled });
            // bidderCount is raised only after newInstance returns. Any exception in the lookup or
            // the construction leaves Criteo out of the count and leaves criteoBidder as it was.
            bidderCount++;

        } catch (Exception ex) {
        }
    }

    // ---------------------------------------------------------------------------------------------
    // HEADER BIDDING
    // ---------------------------------------------------------------------------------------------

    /**
     * Build keywords once every bidder has answered
     */
    private void fetchKeywordsIfReady(String currentBid) {

        // Runs after every bid answer. countAvailable receives each bidder object together with
        // its filled flag, and its result is compared to bidderCount.
        int readyCount = AdRequestUtils.countAvailable(criteoBidder, smartBidder, amazonBidder, facebookBidder, criteoFilled, smartFilled, amazonFilled, facebookFilled);

        // Only the answer that brings the count to bidderCount starts the load. For example, with
        // Smart and Facebook active bidderCount is 2. If the first answer yields a count of 1,
        // nothing happens, and the answer that yields 2 builds the keywords and calls
        // buildPreference.
        if (readyCount == bidderCount) {
            // currentBid is the id passed by whichever bidder answered last. Bidder fields that no
            // answer has set are still null at this point.
            String keywords = MNGUtils.getKeywords(amazonResponse, smartCpm, smartCurrency, criteoPrice, criteoKey, currentBid, criteoBidId, fbPlacementId, fbNativeId, fbExtraId);

            // Add keywords to the request
            buildPreference(keywords);
        }
    }

    /**
     * Build preference with user preferences and fallback on empty one
     * @param keywords String
     */
    private void buildPreference(String keywords) {

        // An empty MNGPreference stands in when the caller passed null, so appendKeyword always
        // receives an object. The caller's preference is kept in the field, and what gets loaded
        // is the result of appendKeyword.
        if (preference == null) {
            preference = new MNGPreference();
        }

        MNGPreference updatedPreference = AdRequestUtils.appendKeyword(preference, context, keywords);

        AdLog.log("Bluestack Bidding", "Preference Ready");
        // Hands the keyword-bearing preference to the type switch in dispatchLoad, which starts
        // the fallback request.
        dispatchLoad(updatedPreference);
    }


    // ---------------------------------------------------------------------------------------------
    // EVENT DISPATCHING
    // ---------------------------------------------------------------------------------------------

    /**
     * REQUEST
     *
     * Call the right load method
     * @param updatedPreference MNGPreference
     */
    private void dispatchLoad(MNGPreference updatedPreference) {

        // Timer
        startTime = System.currentTimeMillis();
        // In debug mode the perf task is created here. endPerfLoaded and endPerfFailed rely on
        // this call having run before any fallback result or *AdResponse callback arrives.
        startPerfTimer();

        // According to type
        switch(requestType) {
            // requestType is set by the create methods. Any other value, including the 0 it holds
            // before any create call, falls through to the interstitial load.
            case 1:
                loadBanner(updatedPreference);
                break;
            case 2:
                loadInterstitial(updatedPreference);
                break;
            case 3:
                loadInfeed(updatedPreference);
                break;
            case 5:
                loadNative(updatedPreference);
                break;
            case 4:
                loadRewardedVideo(updatedPreference);
                break;
            default:
                loadInterstitial(updatedPreference);
                break;
        }


    }

    /**
     * BUILD METHODS COMPONENTS
     */

    private MNGBannerListener buildBannerListener() {
        // Wraps the fallback adapter's banner events. Each result first closes the perf timing,
        // then logs the elapsed time since dispatchLoad, then calls this adapter's inherited
        // callback of the same name. The fallback only reports to the listener that loadBanner
        // installs.
        return new MNGBannerListener() {
            @Override
            public void bannerDidLoad(final View bannerView, final int preferredHeightDP) {

                endPerfLoaded();
                AdLog.log("Bluestack Bidding", "Banner Did Load From MNGPerf - End Task In " + (System.currentTimeMillis() - startTime));
                BluestackBiddingAdapter.this.bannerDidLoad(bannerView, preferredHeightDP);
            }
            @Override
            public void bannerDidFail(final Exception e) {

                endPerfFailed();
                AdLog.log("Bluestack Bidding", "Banner Did Fail From MNGPerf - End Task In " + (System.currentTimeMillis() - startTime));
                BluestackBiddingAdapter.this.bannerDidFail(e);
            }
            // Resize events from the fallback are dropped.
            @Override
            public void bannerResize(final MNGFrame frame) {

            }
        };
    }

    private MNGInfeedListener buildInfeedListener() {
        // Same wrapping pattern as the banner listener, without elapsed-time logging.
        return new MNGInfeedListener() {
            @Override
            public void infeedDidLoad(final View infeedView, final int preferredHeightDP) {

                endPerfLoaded();
                BluestackBiddingAdapter.this.infeedDidLoad(infeedView, preferredHeightDP);
            }
            @Override
            public void infeedDidFail(final Exception e) {

                endPerfFailed();
                BluestackBiddingAdapter.this.infeedDidFail(e);
            }
        };
    }

    private MNGInterstitialListener buildInterstitialListener() {
        // Wraps the fallback interstitial events. Load and failure close the perf timing before
        // being forwarded.
        return new MNGInterstitialListener() {


            @Override
            public void interstitialDidLoad() {

                endPerfLoaded();
                AdLog.log("Bluestack Bidding", "Interstitial Did Load From MNGPerf - End Task In " + (System.currentTimeMillis() - startTime));
                BluestackBiddingAdapter.this.interstitialDidLoad();
            }
            @Override
            public void interstitialDidFail(final Exception e) {

                endPerfFailed();
                AdLog.log("Bluestack Bidding", "Interstitial Did Load From MNGPerf - End Task In " + (System.currentTimeMillis() - startTime));
                BluestackBiddingAdapter.this.interstitialDidFail(e);
            }
            // Closing the interstitial is forwarded without touching the perf timing, which has
            // already ended on load or failure.
            @Override
            public void interstitialDisappear() {

                BluestackBiddingAdapter.this.interstitialDisappear();
            }
        };
    }

    private MNGNativeListener buildNativeListener() {
        // Native results close the perf timing and are forwarded unchanged.
        return new MNGNativeListener() {
            @Override
            public void nativeObjectDidLoad(final MNGNativeObject object) {

                endPerfLoaded();
                BluestackBiddingAdapter.this.nativeObjectDidLoad(object);
            }
            @Override
            public void nativeObjectDidFail(final Exception e) {

                endPerfFailed();
                BluestackBiddingAdapter.this.nativeObjectDidFail(e);
            }
        };
    }

    private MAdvertiseRewardedVideoListener buildRewardedVideoListener() {
        // For rewarded video the perf timing is closed on completion or on error, not on load.
        // Load, close, appear and click events are passed straight to the inherited callbacks.
        return new MAdvertiseRewardedVideoListener() {
            @Override
            public void onRewardedVideoCompleted(MAdvertiseVideoReward reward) {

                endPerfLoaded();
                BluestackBiddingAdapter.this.rewardedVideoCompleted(reward);
            }
            @Override
            public void onRewardedVideoLoaded() {

                BluestackBiddingAdapter.this.rewardedVideoLoaded();
            }
            @Override
            public void onRewardedVideoClosed() {

                BluestackBiddingAdapter.this.rewardedVideoClosed();
            }
            @Override
            public void onRewardedVideoAppeared() {

                BluestackBiddingAdapter.this.rewardedVideoAppeared();
            }
            @Override
            public void onRewardedVideoError(Exception e) {

                endPerfFailed();
                BluestackBiddingAdapter.this.rewardedVideoError(e);
            }
            @Override
            public void onRewardedVideoClicked() {

                BluestackBiddingAdapter.this.rewardedVideoClicked();
            }
        };
    }

    // ---------------------------------------------------------------------------------------------
    // AMAZON ADAPTER
    // ---------------------------------------------------------------------------------------------

    @Override
    public void loadAmazon(DTBAdResponse response, String bidId, MNGStackHB perf) {

        // An Amazon bid is stored whole, and later turned into keywords by MNGUtils.getKeywords
        // together with the other bidders' data.
        AdLog.log("Bluestack Bidding", "Amazon Response OK");
        amazonFilled = true;
        amazonResponse = response;
        // The bidder's own timing record is logged before the readiness check, so it is already in
        // jsonLog before any fallback load begins.
        logHeaderBid(perf);
        fetchKeywordsIfReady(bidId);
    }

    @Override
    public void failAmazon(com.amazon.device.ads.AdError adError, String bidId, MNGStackHB perf) {

        // A failure still sets amazonFilled, so the round can complete without Amazon.
        // amazonResponse keeps its previous value, which is null unless a bid arrived earlier.
        logHeaderBid(perf);
        AdLog.log("Bluestack Bidding", "Amazon NO Response ");
        amazonFilled = true;
        fetchKeywordsIfReady(bidId);
    }

    // ---------------------------------------------------------------------------------------------
    // SMART ADAPTER
    // ---------------------------------------------------------------------------------------------

    @Override
    public void loadSmart(SASBiddingAdResponse response, String id, MNGStackHB perf) {
        AdLog.log("Bluestack Bidding", "Smart Response OK");
        smartFilled = true;
        // The CPM number is turned into a string for the keywords. The full response is kept under
        // the bid id, because the fallback later names the winning Smart bid by that key.
        smartCpm = String.valueOf(response.getBiddingAdPrice().getCpm());
        smartCurrency = response.getBiddingAdPrice().getCurrency();
        smartResponses.put(id, response);

        logHeaderBid(perf);
        fetchKeywordsIfReady(id);
    }

    @Override
    public void failSmart(String bidId, MNGStackHB perf) {
        AdLog.log("Bluestack Bidding", "Smart NO Response ");
        // A failure counts as an answer. smartCpm and smartCurrency keep whatever they held
        // before.
        smartFilled = true;
        logHeaderBid(perf);
        fetchKeywordsIfReady(bidId);
    }

    /**
     * BANNER
     * @param id String
     * @param adResponse Response
     */
    private void loadSmartBanner(final String id, final MNGRequestAdResponse adResponse) {

        // The winning bid key from the fallback is trimmed before the lookup. If there is no Smart
        // bidder or no response stored under that key, the banner fails at once.
        if (smartBidder != null && smartResponses.get(id.trim()) != null) {
            // The banner view is built from the bid response that loadSmart stored for this key.
            SASBannerView bannerView = smartBidder.createBannerView((SASBiddingAdResponse) smartResponses.get(id.trim()));
            bannerView.setBannerListener(new SASBannerView.BannerListener() {
                @Override
                public void onBannerAdLoaded(SASBannerView sasBannerView, SASAdElement sasAdElement) {

                    AdLog.log("Bluestack Bidding", "Banner Did Load From Smart");
                    // The height in dp comes from resolveHeight. The view fills its parent's
                    // width, and the height is converted to pixels by MNGUtils2.dpToPx for the
                    // layout params.
                    int height = resolveHeight(sasAdElement);

                    sasBannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) MNGUtils2.dpToPx(height, context)));
                    // adResponse is told the ad loaded before the inherited callback runs.
                    // bannerDidLoad receives the height in dp, not the pixel value used for the
                    // layout.
                    adResponse.notifyAdLoaded();
                    bannerDidLoad(sasBannerView, height);
                }
                @Override
                public void onBannerAdFailedToLoad(SASBannerView sasBannerView, Exception e) {

                    AdLog.log("Bluestack Bidding", "Banner Did Fail From Smart");
                    // The Smart exception is wrapped in a new Exception before it is reported.
                    bannerDidFail(new Exception(e));
                }
                @Override
                public void onBannerAdVideoEvent(SASBannerView sasBannerView, int evt) {

                }
                @Override
                public void onBannerAdResized(SASBannerView sasBannerView) {

                }
                @Override
                public void onBannerAdExpanded(SASBannerView sasBannerView) {

                }
                @Override
                public void onBannerAdCollapsed(SASBannerView sasBannerView) {

                }
                @Override
                public void onBannerAdClosed(SASBannerView sasBannerView) {

                }
                // Clicks are reported through the inherited onAdClicked. The video, resize,
                // expand, collapse and close events above are ignored.
                @Override
                public void onBannerAdClicked(SASBannerView sasBannerView) {

                    BluestackBiddingAdapter.this.onAdClicked();
                }
            });

        } else {
            AdLog.log("Bluestack Bidding", "Banner Did Fail From Smart");
            bannerDidFail(new Exception("Banner Did Fail"));
        }
    }

    /**
     * INTERSTITIAL
     * @param id String
     * @param adResponse Response
     */
    private void loadSmartInterstitial(final String id, final MNGRequestAdResponse adResponse) {

        if (smartBidder != null && smartResponses.get(id.trim()) != null) {
            // The manager is kept in smartInterstitial, so isInterstitialReady,
            // displayInterstitial and releaseSmart can reach it after this method returns.
            smartInterstitial = smartBidder.createInterstitial((SASBiddingAdResponse) smartResponses.get(id.trim()));
            smartInterstitial.setInterstitialListener(new SASInterstitialManager.InterstitialListener() {

                @Override
                public void onInterstitialAdLoaded(SASInterstitialManager sasInterstitialManager,
                                                   SASAdElement sasAdElement) {

                    // adResponse is notified only when it is non-null.
                    if (adResponse != null) adResponse.notifyAdLoaded();
                    interstitialDidLoad();
                }

                @Override
                public void onInterstitialAdFailedToLoad(SASInterstitialManager sasInterstitialManager,
                                                         Exception e) {

                    interstitialDidFail(e);
                }

                @Override
                public void onInterstitialAdShown(SASInterstitialManager sasInterstitialManager) {

                }

                @Override
                public void onInterstitialAdFailedToShow(SASInterstitialManager sasInterstitialManager,
                                                         Exception e) {

                    // A show failure is reported through the same failure callback as a load
                    // failure.
                    interstitialDidFail(e);
                }

                @Override
                public void onInterstitialAdClicked(SASInterstitialManager sasInterstitialManager) {
                    onAdClicked();
                }

                // Dismissal maps to interstitialDisappear, and clicks map to the inherited
                // onAdClicked.
                @Override
                public void onInterstitialAdDismissed(SASInterstitialManager sasInterstitialManager) {

                    interstitialDisappear();
                }

                @Override
                public void onInterstitialAdVideoEvent(SASInterstitialManager sasInterstitialManager,
                                                       int event) {


                }
            });
        } else {
            interstitialDidFail(new Exception("Interstitial Did Fail"));
        }

    }

    /**
     * INFEED
     *
     * @param id String
     * @param adResponse Response
     */
    private void loadSmartInfeed(String id, final MNGRequestAdResponse adResponse) {

        // Same flow as the Smart banner, with the same trimmed-key lookup, but results go to the
        // infeed callbacks and nothing is logged.
        if (smartBidder != null && smartResponses.get(id.trim()) != null) {
            SASBannerView infeedView = smartBidder.createBannerView((SASBiddingAdResponse) smartResponses.get(id.trim()));
            infeedView.setBannerListener(new SASBannerView.BannerListener() {
                @Override
                public void onBannerAdLoaded(SASBannerView sasBannerView, SASAdElement sasAdElement) {

                    int height = resolveHeight(sasAdElement);

                    sasBannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) MNGUtils2.dpToPx(height, context)));
                    // adResponse is notified only when non-null, before infeedDidLoad receives the
                    // height in dp.
                    if (adResponse != null) adResponse.notifyAdLoaded();
                    infeedDidLoad(sasBannerView, height);
                }
                @Override
                public void onBannerAdFailedToLoad(SASBannerView sasBannerView, Exception e) {

                    infeedDidFail(new Exception(e));
                }
                @Override
                public void onBannerAdVideoEvent(SASBannerView sasBannerView, int evt) {

                }
                @Override
                public void onBannerAdResized(SASBannerView sasBannerView) {

                }
                @Override
                public void onBannerAdExpanded(SASBannerView sasBannerView) {

                }
                @Override
                public void onBannerAdCollapsed(SASBannerView sasBannerView) {

                }
                @Override
                public void onBannerAdClosed(SASBannerView sasBannerView) {

                }
                @Override
                public void onBannerAdClicked(SASBannerView sasBannerView) {

                    BluestackBiddingAdapter.this.onAdClicked();
                }
            });

        } else {
            infeedDidFail(new Exception("Infeed Did Fail"));
        }
    }

    /**
     * REWARDED VIDEO
     * @param adResponse Response
     */
    private void loadSmartRewardedVideo(final String id, final MNGRequestAdResponse adResponse) {

        if (smartBidder != null && smartResponses.get(id.trim()) != null) {
            // Kept in smartRewardedManager, so isRewardedVideoReady can ask hasRewardedVideo and
            // showRewardedVideo can show it.
            smartRewardedManager = smartBidder.createRewardedVideo((SASBiddingAdResponse) smartResponses.get(id.trim()));
            smartRewardedManager.setRewardedVideoListener(new SASRewardedVideoManager.RewardedVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded(SASRewardedVideoManager sasRewardedVideoManager,
                                                    SASAdElement sasAdElement) {

                    if (adResponse != null) adResponse.notifyAdLoaded();
                    rewardedVideoLoaded();
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(SASRewardedVideoManager sasRewardedVideoManager,
                                                          Exception e) {

                    rewardedVideoError(e);
                }

                // Being shown is reported as appeared. Load and show failures both go to
                // rewardedVideoError.
                @Override
                public void onRewardedVideoAdShown(SASRewardedVideoManager sasRewardedVideoManager) {

                    rewardedVideoAppeared();
                }

                @Override
                public void onRewardedVideoAdFailedToShow(SASRewardedVideoManager sasRewardedVideoManager,
                                                          Exception e) {

                    rewardedVideoError(e);
                }

                @Override
                public void onRewardedVideoAdClosed(SASRewardedVideoManager sasRewardedVideoManager) {

                    rewardedVideoClosed();
                }

                @Override
                public void onRewardedVideoAdClicked(SASRewardedVideoManager sasRewardedVideoManager) {
                    onAdClicked();
                }

                @Override
                public void onRewardedVideoEvent(SASRewardedVideoManager sasRewardedVideoManager,
                                                 int event) {

                }

                @Override
                public void onRewardReceived(SASRewardedVideoManager sasRewardedVideoManager,
                                             SASReward sasReward) {

                    // The reward is rebuilt from the Smart reward's currency and amount. On this
                    // path, completion is reported only when a reward is received.
                    MAdvertiseVideoReward reward = new MAdvertiseVideoReward(sasReward.getCurrency(),
                            sasReward.getAmount());
                    rewardedVideoCompleted(reward);
                }

                @Override
                public void onRewardedVideoEndCardDisplayed(SASRewardedVideoManager sasRewardedVideoManager,
                                                            ViewGroup viewGroup) {

                }
            });
        } else {
            // With no Smart bidder or no stored response for the trimmed key, the rewarded video
            // fails at once.
            rewardedVideoError(new Exception("Rewarded Video Did Fail"));
        }

    }

    // ---------------------------------------------------------------------------------------------
    // FACEBOOK ADAPTER
    // ---------------------------------------------------------------------------------------------

    @Override
    public void loadAudienceNetwork(String placementId, String loadId, MNGStackHB perf, String nativePlacement, String extraId) {
        AdLog.log("Bluestack Bidding", "Facebook Response OK");
        // Facebook's bid answer carries only ids. The placement, native placement and extra id are
        // stored for the keywords, and the ad is later loaded with the bid payload that the
        // fallback returns.
        facebookFilled = true;
        fbPlacementId = placementId;
        fbNativeId = nativePlacement;
        fbExtraId = extraId;

        logHeaderBid(perf);
        fetchKeywordsIfReady(loadId);
    }

    @Override
    public void failAudienceNetwork(String loadId, MNGStackHB perf) {
        AdLog.log("Bluestack Bidding", "Facebook NO Response ");
        // A failure counts as an answer. The Facebook ids keep their earlier values.
        facebookFilled = true;
        logHeaderBid(perf);

        fetchKeywordsIfReady(loadId);

    }

    /**
     * BANNER
     *
     * @param loadId String
     */
    private void loadFacebookBanner(final String loadId, final MNGRequestAdResponse adResponse) {

        // loadId is the bid payload taken from the fallback's response. It is passed to withBid so
        // the SDK loads the ad for that bid.
        if (facebookBidder != null) {

            // The stored banner frame is handed to the bidder before its banner view is read.
            facebookBidder.setBannerFrame(bannerFrame);

            // A missing banner view fails the banner in the same way as a missing bidder.
            if (facebookBidder.getBannerView() != null){
                facebookBidder.getBannerView().loadAd(facebookBidder
                        .getBannerView().buildLoadAdConfig()
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdClicked(Ad ad) {
                                BluestackBiddingAdapter.this.onAdClicked();

                            }
                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                            @Override
                            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                                AdLog.log("Bluestack Bidding", "Banner Did Fail From FB");
                                bannerDidFail(new Exception(adError.getErrorMessage()));
                            }
                            @Override
                            public void onAdLoaded(Ad ad) {

                                AdLog.log("Bluestack Bidding", "Banner Did Load From FB");
                                // The loaded view and its height both come from the bidder, and
                                // adResponse is notified first.
                                adResponse.notifyAdLoaded();
                                bannerDidLoad(facebookBidder.getBannerView(), facebookBidder.getBannerHeight());
                            }
                        })
                        .withBid(loadId)
                        .build());
            } else {
                AdLog.log("Bluestack Bidding", "Banner Did Fail From FB");
                bannerDidFail(new Exception("Banner Did Fail"));
            }



        } else {
            AdLog.log("Bluestack Bidding", "Banner Did Fail From FB");
            bannerDidFail(new Exception("Banner Did Fail"));
        }

    }

    /**
     * INTERSTITIAL
     * @param loadId String
     * @param adResponse Response
     */
    private void loadFacebookInterstitial(final String loadId, final MNGRequestAdResponse adResponse) {

        if (facebookBidder != null) {
            // interstitialAd is stored in the field even when it is null. isInterstitialReady and
            // displayInterstitial later test that field.
            interstitialAd = facebookBidder.getInterstitialAd();
            if (interstitialAd != null) {
                interstitialAd.loadAd(interstitialAd
                    .buildLoadAdConfig()
                    .withAdListener(new InterstitialAdListener() {

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                        @Override
                        public void onError(Ad ad, com.facebook.ads.AdError adError) {
                            interstitialDidFail(new Exception(adError.getErrorMessage()));
                        }
                        // Here the inherited interstitialDidLoad runs before adResponse is
                        // notified, and adResponse is only notified when non-null.
                        @Override
                        public void onAdLoaded(Ad ad) {

                            interstitialDidLoad();
                            if (adResponse != null) adResponse.notifyAdLoaded();
                        }
                        @Override
                        public void onAdClicked(Ad ad) {
                            BluestackBiddingAdapter.this.onAdClicked();
                        }
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // Dismissal maps to interstitialDisappear. The displayed event is
                            // ignored.
                            interstitialDisappear();
                        }
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }
                    })
                    .withBid(loadId)
                    .build());
            } else {
                interstitialDidFail(new Exception("Interstitial Did Fail"));
            }



        } else {
            interstitialDidFail(new Exception("Interstitial Did Fail"));
        }
    }

    /**
     * REWARDED VIDEO
     * @param loadId String
     * @param adResponse Response
     */
    private void loadFacebookRewardedVideo(final String loadId, final MNGRequestAdResponse adResponse) {

        if (facebookBidder != null) {
            // Stored in the field even when null, for isRewardedVideoReady and showRewardedVideo.
            rewardedVideoAd = facebookBidder.getRewardedVideoAd();

            if (rewardedVideoAd != null) {
                rewardedVideoAd.loadAd(rewardedVideoAd
                    .buildLoadAdConfig()
                    .withAdListener(new RewardedVideoAdListener() {
                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // The impression is reported as appeared.
                            rewardedVideoAppeared();
                        }
                        @Override
                        public void onRewardedVideoClosed() {
                            rewardedVideoClosed();
                        }
                        // Completion passes a null reward, because this listener receives no
                        // reward data.
                        @Override
                        public void onRewardedVideoCompleted() {
                            rewardedVideoCompleted(null);
                        }
                        @Override
                        public void onAdClicked(Ad ad) {
                            rewardedVideoClicked();
                        }
                        @Override
                        public void onAdLoaded(Ad ad) {

                            if (adResponse != null) adResponse.notifyAdLoaded();
                            rewardedVideoLoaded();
                        }
                        @Override
                        public void onError(Ad ad, com.facebook.ads.AdError adError) {

                            rewardedVideoError(new Exception(adError.getErrorMessage()));
                        }
                    })
                    .withBid(loadId)
                    .build());
            } else {
                rewardedVideoError(new Exception("Rewarded Video Did Fail"));
            }


        } else {
            rewardedVideoError(new Exception("Rewarded Video Did Fail"));
        }
    }

    /**
     * NATIVE
     * @param loadId String
     * @param adResponse Response
     */
    private void loadFacebookNative(final String loadId, final MNGRequestAdResponse adResponse) {

        if (facebookBidder != null) {

            // nativeBannerMode, set by createNative, picks the native banner object or the full
            // native object. The listener receives whichever one was loaded, and null for the
            // other.
            if (nativeBannerMode) {
                final NativeBannerAd nativeBannerAd = facebookBidder.getNativeBannerAd();
                if (nativeBannerAd != null) {
                    nativeBannerAd.loadAd(
                            nativeBannerAd.buildLoadAdConfig()
                                    .withAdListener(buildFacebookNativeListener(nativeBannerAd, null, adResponse))
                                    .withBid(loadId)
                                    .build());

                } else {
                    AdLog.log("Bluestack Bidding", "Native Did Fail From FB");
                    nativeObjectDidFail(new Exception("Native Did Fail"));
                }

            } else {
                final NativeAd nativeAd = facebookBidder.getNativeAd();
                if (nativeAd != null) {
                    nativeAd.loadAd(
                            nativeAd.buildLoadAdConfig()
                                    .withAdListener(buildFacebookNativeListener(null, nativeAd, adResponse))
                                    .withBid(loadId)
                                    .build());
                } else {
                    AdLog.log("Bluestack Bidding", "Native Did Fail From FB");
                    nativeObjectDidFail(new Exception("Native Did Fail"));
                }

            }


        } else {
            AdLog.log("Bluestack Bidding", "Native Did Fail From FB");
            nativeObjectDidFail(new Exception("Native Did Fail"));
        }

    }

    /**
     * FB LISTENER
     * @return NativeAdListener
     */
    private NativeAdListener buildFacebookNativeListener(final NativeBannerAd nativeBannerAd, final NativeAd nativeAd, final MNGRequestAdResponse adResponse) {
        return new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }
            @Override
            public void onLoggingImpression(Ad ad) {

            }
            @Override
            public void onError(Ad ad, AdError adError) {
                nativeObjectDidFail(new Exception(adError.getErrorMessage()));
            }
            @Override
            public void onAdLoaded(Ad ad) {

                // The native object is built from whichever ad is non-null, using the AdChoices
                // position set in createNative. adResponse is notified before nativeObjectDidLoad.
                if (nativeBannerAd != null && context != null) {
                    MNGNativeObject nativeObject = facebookBidder.buildNativeBannerObject(nativeBannerAd, getAdChoicePosition());
                    if (adResponse != null) adResponse.notifyAdLoaded();
                    nativeObjectDidLoad(nativeObject);

                } else if (nativeAd != null && context != null) {
                    MNGNativeObject nativeObject = facebookBidder.buildNativeObject(nativeAd, getAdChoicePosition());
                    if (adResponse != null) adResponse.notifyAdLoaded();
                    nativeObjectDidLoad(nativeObject);

                } else {
                    // If neither ad is present, or context is null, the load is reported as failed
                    // even though the SDK reported success.
                    nativeObjectDidFail(new Exception("Native Did Fail"));
                }
            }
            @Override
            public void onAdClicked(Ad ad) {
                BluestackBiddingAdapter.this.onAdClicked();
            }
        };
    }

    // ---------------------------------------------------------------------------------------------
    // CRITEO ADAPTER
    // ---------------------------------------------------------------------------------------------

    @Override
    public void failCriteo(String loadId, String bidId, String price, MNGStackHB perf) {

        // Even a failure brings a bid id and a price, and both are stored for the keywords.
        // criteoKey and criteoSlots are left unchanged.
        AdLog.log("Bluestack Bidding", "Criteo NO Response ");
        logHeaderBid(perf);
        criteoFilled = true;
        criteoBidId = bidId;
        criteoPrice = price;
        fetchKeywordsIfReady(loadId);
    }

    @Override
    public void loadCriteo(String loadId, String id, MNGStackHB perf, String placement, String price, String adId, Object slot) {
        AdLog.log("Bluestack Bidding", "Criteo Response OK");
        criteoFilled = true;
        criteoPrice = price;
        criteoBidId = id;
        // The key joins adId and placement with an underscore; for example, adId "a1" and
        // placement "top" give "a1_top". The slot is filed under this key, and the Criteo load
        // methods later fetch a slot using the bid key from the fallback's response.
        criteoKey = adId + "_" + placement;
        criteoSlots.put(criteoKey, slot);

        logHeaderBid(perf);
        fetchKeywordsIfReady(loadId);
    }

    /**
     * BANNER
     * @param adResponse Response
     */
    private void loadCriteoBanner(final MNGRequestAdResponse adResponse) {

        if (criteoBidder != null) {
            // Criteo banner events are mapped onto the inherited banner callbacks. A loaded view
            // is given the height of the frame stored by createBanner, and adResponse is notified
            // after bannerDidLoad.
            CriteoBannerListener criteoListener = new CriteoBannerListener() {
                @Override
                public void bannerCriteoDidLoad(View bannerView) {

                    bannerDidLoad(bannerView, bannerFrame.getHeight());
                    if (adResponse != null) adResponse.notifyAdLoaded();
                }
                @Override
                public void bannerCriteoDidFail(Exception e) {

                    bannerDidFail(e);
                }
                @Override
                public void bannerCriteoDidClicked() {

                    BluestackBiddingAdapter.this.onAdClicked();
                }
            };
            // The ad is built through reflection on bannerBuildCriteo(Object,
            // CriteoBannerListener), passing the slot stored under the fallback's bid key.
            // criteoSlots.get returns null when no slot was filed under that key.
            try {
                Class criteo = criteoBidder.getClass();

                Method methodBuild = criteo.getMethod("bannerBuildCriteo", Object.class, CriteoBannerListener.class);
                methodBuild.invoke(criteoBidder, criteoSlots.get(adResponse.getBiddingResponse().getBidKey()), criteoListener);

            } catch (Exception e) {
                // Any reflection or invocation error is reported as a banner failure.
                AdLog.log("Bluestack Bidding", "Exception");
                bannerDidFail(new Exception("Banner Did Fail"));
            }

        } else {
            AdLog.log("Bluestack Bidding", "BANNER_FAIL");
            bannerDidFail(new Exception("Banner Did Fail"));
        }

    }

    /**
     * INFEED
     * @param adResponse Response
     */
    private void loadCriteoInfeed(final MNGRequestAdResponse adResponse) {

        if (criteoBidder != null) {
            // Criteo infeed events are mapped onto the inherited infeed callbacks, with the same
            // listener interface as the banner.
            CriteoBannerListener criteoListener = new CriteoBannerListener() {
                @Override
                public void bannerCriteoDidLoad(View bannerView) {

                    infeedDidLoad(bannerView, bannerFrame.getHeight());
                    if (adResponse != null) adResponse.notifyAdLoaded();
                }
                @Override
                public void bannerCriteoDidFail(Exception e) {

                    infeedDidFail(e);
                }
                @Override
                public void bannerCriteoDidClicked() {

                    BluestackBiddingAdapter.this.onAdClicked();
                }
            };

            // Built through reflection on infeedBuildCriteo, with the slot for the fallback's bid
            // key.
            try {
                Class criteo = criteoBidder.getClass();

                Method methodBuild = criteo.getMethod("infeedBuildCriteo", Object.class, CriteoBannerListener.class);
                methodBuild.invoke(criteoBidder, criteoSlots.get(adResponse.getBiddingResponse().getBidKey()), criteoListener);

            } catch (Exception e) {
            }

        } else {
            infeedDidFail(new Exception("Infeed Did Fail"));
        }
    }

    /**
     * INTERSTITIAL
     * @param adResponse Response
     */
    private void loadCriteoInterstitial(final MNGRequestAdResponse adResponse) {

        if (criteoBidder != null) {
            // Criteo interstitial events are mapped onto the inherited interstitial callbacks, and
            // adResponse is notified before interstitialDidLoad.
            CriteoInterstitialListener criteoListener = new CriteoInterstitialListener() {
                @Override
                public void interstitialCriteoDidLoad() {

                    if (adResponse != null) adResponse.notifyAdLoaded();
                    interstitialDidLoad();
                }

                @Override
                public void interstitialCriteoDidFail(Exception e) {

                    interstitialDidFail(e);
                }

                @Override
                public void interstitialCriteoClicked() {

                    BluestackBiddingAdapter.this.onAdClicked();
                }

                @Override
                public void interstitialCriteoDisappear() {

                    interstitialDisappear();
                }

            };
            // Built through reflection on interstitialBuildCriteo, with the slot for the
            // fallback's bid key. Showing happens later through showCriteoInterstitial.
            try {

                Class criteo = criteoBidder.getClass();

                Method methodCreate = criteo.getMethod("interstitialBuildCriteo", Object.class, CriteoInterstitialListener.class);
                methodCreate.invoke(criteoBidder, criteoSlots.get(adResponse.getBiddingResponse().getBidKey()), criteoListener);

            } catch (Exception ignored) {
            }

        } else {
            interstitialDidFail(new Exception("Interstitial Did Fail"));
        }

    }

    // ---------------------------------------------------------------------------------------------
    // PERF ADAPTER
    // ---------------------------------------------------------------------------------------------

    @Override
    public void nativeAdResponse(MNGRequestAdResponse response) {
        // Fallback reply for native. The timing closes and responseReceived is set whether or not
        // a bid won. Only Facebook is asked for native bids, so a non-null bidding response always
        // goes to loadFacebookNative with its payload.
        endPerfLoaded();
        responseReceived = true;
        // With no bidding response, nothing is loaded here.
        if (response.getBiddingResponse() != null) {
            AdLog.log("Bluestack Bidding", "nativeAd Response From MNGPerf To FB - End Task In " + (System.currentTimeMillis() - startTime));
            loadFacebookNative(response.getBiddingResponse().getBidPayload(), response);
        }
    }

    @Override
    public void bannerAdResponse(MNGRequestAdResponse response) {
        endPerfLoaded();
        // Setting responseReceived switches the readiness and display methods from the fallback
        // adapter to the SDK objects kept in this class.
        responseReceived = true;
        if (response.getBiddingResponse() != null) {

            // The winner is chosen by adapter name. Criteo loads from the slot map, Facebook loads
            // with the bid payload, and any other name is treated as Smart and loads with the bid
            // key.
            if (response.getBiddingResponse().getAdapterName().equals("criteo")) {
                AdLog.log("Bluestack Bidding", "Banner Response From MNGPerf To Criteo - End Task In " + (System.currentTimeMillis() - startTime));
                loadCriteoBanner(response);

            } else if (response.getBiddingResponse().getAdapterName().equals("FBInAppBidding")) {
                AdLog.log("Bluestack Bidding", "Banner Response From MNGPerf To FB - End Task In " + (System.currentTimeMillis() - startTime));
                loadFacebookBanner(response.getBiddingResponse().getBidPayload(), response);
            } else {
                AdLog.log("Bluestack Bidding", "Banner Response From MNGPerf To Smart - End Task In " + (System.currentTimeMillis() - startTime));
                loadSmartBanner(response.getBiddingResponse().getBidKey(), response);
            }
        }
    }

    @Override
    public void infeedAdResponse(MNGRequestAdResponse response) {
        endPerfLoaded();
        responseReceived = true;
        if (response.getBiddingResponse() != null) {

            // Infeed has no Facebook branch, so any winner other than Criteo goes to Smart.
            if (response.getBiddingResponse().getAdapterName().equals("criteo")) {
                AdLog.log("Bluestack Bidding", "infeed Response From MNGPerf To Criteo - End Task In " + (System.currentTimeMillis() - startTime));
                loadCriteoInfeed(response);
            } else {
                AdLog.log("Bluestack Bidding", "infeed Response From MNGPerf To Smart - End Task In " + (System.currentTimeMillis() - startTime));
                loadSmartInfeed(response.getBiddingResponse().getBidKey(), response);

            }
        }
    }

    @Override
    public void interstitialAdResponse(MNGRequestAdResponse response) {
        endPerfLoaded();
        responseReceived = true;
        if (response.getBiddingResponse() != null) {

            if (response.getBiddingResponse().getAdapterName().equals("criteo")) {
                // The flag is set before the load, so the next readiness and display calls route
                // to Criteo.
                criteoInterstitial = true;
                AdLog.log("Bluestack Bidding", "interstitial Response From MNGPerf To Criteo - End Task In " + (System.currentTimeMillis() - startTime));
                loadCriteoInterstitial(response);
            } else if (response.getBiddingResponse().getAdapterName().equals("FBInAppBidding")){
                AdLog.log("Bluestack Bidding", "interstitial Response From MNGPerf To FB - End Task In " + (System.currentTimeMillis() - startTime));
                loadFacebookInterstitial(response.getBiddingResponse().getBidPayload(), response);
            } else {
                AdLog.log("Bluestack Bidding", "interstitial Response From MNGPerf To Smart - End Task In " + (System.currentTimeMillis() - startTime));
                loadSmartInterstitial(response.getBiddingResponse().getBidKey(), response);
            }
        }
    }

    @Override
    public void rewardedVideoAdResponse(MNGRequestAdResponse response) {
        endPerfLoaded();
        responseReceived = true;
        if (response.getBiddingResponse() != null) {

            // Rewarded video has no Criteo branch. Winners other than Facebook go to Smart.
            if (response.getBiddingResponse().getAdapterName().equals("FBInAppBidding")){
                AdLog.log("Bluestack Bidding", "rewardedVideo Response From MNGPerf To FB - End Task In " + (System.currentTimeMillis() - startTime));
                loadFacebookRewardedVideo(response.getBiddingResponse().getBidPayload(), response);
            } else {
                AdLog.log("Bluestack Bidding", "rewardedVideo Response From MNGPerf To Smart - End Task In " + (System.currentTimeMillis() - startTime));
                loadSmartRewardedVideo(response.getBiddingResponse().getBidKey(), response);
            }
        }
    }


    // ---------------------------------------------------------------------------------------------
    // PUBLISHER
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean createBanner(MNGFrame frame, MNGPreference preference) {

        AdLog.log("Bluestack Bidding", "Create Banner");

        // Type, preference and frame are stored before any bidder is asked, because the bid
        // callbacks and the later dispatchLoad read them.
        requestType = 1;
        this.preference = preference;
        bannerFrame = frame;

        // The inherited timeout starts before the bidders are asked, using mTimeOut.
        scheduleTimer(mTimeOut);
        createBannerOnBidders(preference);
        // no bidder to wait for: Bluestack's own ad is asked at once
        if (bidderCount == 0) {
            buildPreference("");
        }
        return true;
    }

    /**
     * Create Banner
     *
     * @param preference MNGPreference
     */
    private void createBannerOnBidders(final MNGPreference preference) {

        // Every created bidder is asked for a banner bid. Criteo is called through reflection,
        // Smart and Amazon receive the caller's preference, and Facebook takes no arguments.
        if (criteoBidder != null) {
            AdLog.log("Bluestack Bidding", "Criteo - Create Banner");
            createCriteoBanner();
        }
        if (smartBidder != null) {
            AdLog.log("Bluestack Bidding", "Smart - Create Banner");
            smartBidder.loadBanner(preference);
        }
        if (amazonBidder != null) {
            AdLog.log("Bluestack Bidding", "Amazon - Create Banner");
            amazonBidder.createBanner(preference);
        }
        if (facebookBidder != null) {
            AdLog.log("Bluestack Bidding", "Facebook - Create Banner");
            facebookBidder.createBanner();
        }

    }

    /**
     * Create Banner For Criteo
     */
    private void createCriteoBanner() {
        try {
            Class criteo = criteoBidder.getClass();

            // Calls the Criteo bridge's no-argument createBanner through reflection.
            Method methodCreateBanner = criteo.getMethod("createBanner");
            methodCreateBanner.invoke(criteoBidder);

        } catch (Exception ex) {
        }
    }

    @Override
    public boolean createInterstitial(final MNGPreference preference, final boolean fullscreenMode) {
        AdLog.log("Bluestack Bidding", "Create Interstitial");

        this.preference = preference;
        // fullscreenMode is kept for the later fallback interstitial request.
        fullScreen = fullscreenMode;
        requestType = 2;

        scheduleTimer(mTimeOut);
        createInterstitialOnBidders(preference);
        // With no bidders, the fallback load starts at once with empty keywords, as in
        // createBanner.
        if (bidderCount == 0) {
            buildPreference("");
        }
        return true;
    }

    /**
     * Create Interstitial
     *
     * @param preference MNGPreference
     */
    private void createInterstitialOnBidders(final MNGPreference preference) {

        if (criteoBidder != null) {
            AdLog.log("Bluestack Bidding", "Criteo - Create Interstitial");
            createCriteoInterstitial();
        }
        if (smartBidder != null) {
            AdLog.log("Bluestack Bidding", "Smart - Create Interstitial");
            smartBidder.loadInterstitial(preference);
        }
        if (amazonBidder != null) {
            AdLog.log("Bluestack Bidding", "Amazon - Create Interstitial");
            amazonBidder.createInterstitial(preference);
        }
        if (facebookBidder != null) {
            AdLog.log("Bluestack Bidding", "Facebook - Create Interstitial");
            facebookBidder.createInterstitial();
        }
    }

    /**
     * Create Interstitial For Criteo
     */
    private void createCriteoInterstitial() {
        try {
            Class criteo = criteoBidder.getClass();

            Method methodCreateInterstitial = criteo.getMethod("createInterstitial");
            methodCreateInterstitial.invoke(criteoBidder);

        } catch (Exception ex) {
        }
    }

    @Override
    public boolean createInfeed(MAdvertiseInfeedFrame frame, MNGPreference preference) {

        this.preference = preference;
        // The frame is kept for loadInfeed. Only Smart and Criteo are asked for infeed bids.
        requestType = 3;
        infeedFrame = frame;

        scheduleTimer(mTimeOut);
        createInfeedOnBidders(preference);
        if (bidderCount == 0) {
            buildPreference("");
        }

        return true;
    }

    /**
     * Create Infeed
     *
     * @param preference MNGPreference
     */
    private void createInfeedOnBidders(final MNGPreference preference) {

        // Smart is asked first, then Criteo through the bridge's no-argument createInfeed.
        if (smartBidder != null) {
            AdLog.log("Bluestack Bidding", "Smart - Create Infeed");
            smartBidder.loadInfeed(preference);
        }
        if (criteoBidder != null) {
            AdLog.log("Bluestack Bidding", "Criteo - Create Infeed");
            createCriteoInfeed();
        }
    }

    /**
     * Create Infeed For Criteo
     */
    private void createCriteoInfeed() {
        try {
            Class criteo = criteoBidder.getClass();

            Method methodCreateInfeed = criteo.getMethod("createInfeed");
            methodCreateInfeed.invoke(criteoBidder);

        } catch (Exception ex) {
        }
    }

    @Override
    public boolean createNative(final MNGPreference preference, final boolean bannerMode) {

        // Only the Facebook bidder is asked for a native bid.
        requestType = 5;

        nativeBannerMode = bannerMode;
        this.preference = preference;

        scheduleTimer(mTimeOut);

        if (facebookBidder != null) {
            AdLog.log("Bluestack Bidding", "Facebook -  Create Native Ad");
            // The AdChoices position is taken from the preference only when one was given.
            // buildFacebookNativeListener reads it back through getAdChoicePosition.
            if (preference != null) {
                setAdChoicePosition(preference.getAdChoicePosition());
            }

            facebookBidder.createNative();
        }
        if (bidderCount == 0) {
            buildPreference("");
        }

        return true;

    }

    @Override
    public boolean createRewardedVideo(final MNGPreference preference) {

        // Only Smart and Facebook are asked for rewarded video bids.
        requestType = 4;
        this.preference = preference;

        scheduleTimer(mTimeOut);

        if (smartBidder != null) {
            AdLog.log("Bluestack Bidding", "Smart - Create Rewarded Video");
            smartBidder.loadVideo(preference);
        }

        if (facebookBidder != null) {
            AdLog.log("Bluestack Bidding", "Facebook -  Create Rewarded Video");
            facebookBidder.createRewardedVideo();
        }
        if (bidderCount == 0) {
            buildPreference("");
        }

        return true;
    }

    @Override
    public boolean isInterstitialReady() {

        // Before the fallback has replied, readiness is the fallback adapter's own. After the
        // reply, it comes from the SDK object that the winning path created.
        boolean isReady = false;
        if (responseReceived) {

            // A Criteo win is reported as ready after the reflective isAdLoaded call has been
            // made.
            if (criteoInterstitial) {
                checkCriteoReady();
                return true;

            } else {
                // Facebook is checked first, then Smart. If neither is loaded, the result is
                // false.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {// Facebook
                    isReady = true;

                } else if (smartInterstitial != null && smartInterstitial.isShowable()) {// Smart AdServer
                    isReady = true;
                }
            }

        } else {

            // No bidding reply yet, so the fallback adapter decides readiness.
            return fallbackAdapter.isInterstitialReady();
        }

        return isReady;
    }

    @Override
    public boolean isRewardedVideoReady() {

        // Same split as isInterstitialReady. The fallback decides until responseReceived is set,
        // then Facebook's loaded state or Smart's hasRewardedVideo decides.
        boolean isReady = false;

        if (responseReceived) {

            if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
                isReady = true;

            } else if (smartRewardedManager != null && smartRewardedManager.hasRewardedVideo()) {
                isReady = true;
            }

        } else {

            return fallbackAdapter.isRewardedVideoReady();
        }

        return isReady;
    }

    @Override
    public boolean displayInterstitial() {

        // Shows only after the readiness check passes. Routing then tests Criteo, Smart and
        // Facebook in that order, and returns true once one show call is made.
        if (isInterstitialReady()) {

            if (responseReceived) {
                if (criteoInterstitial) {
                    showCriteoInterstitial();
                    return true;

                } else if (smartInterstitial != null) {
                    smartInterstitial.show();
                    return true;

                } else if (interstitialAd != null) {
                    interstitialAd.show();
                    return true;
                }
            } else {

                // Before any fallback reply, showing is delegated to the fallback adapter.
                if (fallbackAdapter != null) {
                    return fallbackAdapter.displayInterstitial();
                }
            }
        }

        // Returns false when the ad is not ready or when no matching object exists.
        return false;
    }

    @Override
    public boolean showRewardedVideo() {

        // Smart is tried before Facebook here, while the readiness check tests Facebook first.
        if (isRewardedVideoReady()) {

            if (responseReceived) {
                if (smartRewardedManager != null) {
                    smartRewardedManager.showRewardedVideo();
                    return true;

                } else if (rewardedVideoAd != null) {
                    rewardedVideoAd.show();
                    return true;
                }
            } else {

                if (fallbackAdapter != null) {
                    return fallbackAdapter.showRewardedVideo();
                }
            }
        }

        return false;
    }

    /**
     * Show Criteo Interstitial
     */
    private void showCriteoInterstitial() {
        // Calls the Criteo bridge's no-argument show through reflection.
        try {
            Class criteo = criteoBidder.getClass();

            Method methodShow = criteo.getMethod("show");
            methodShow.invoke(criteoBidder);

        } catch (Exception ex) {
        }
    }

    /**
     * Check Criteo Interstitial Ready
     */
    private void checkCriteoReady() {
        try {
            Class criteo = criteoBidder.getClass();

            // Calls the Criteo bridge's no-argument isAdLoaded through reflection.
            Method methodIsAdLoaded = criteo.getMethod("isAdLoaded");
            methodIsAdLoaded.invoke(criteoBidder);

        } catch (Exception ex) {
        }
    }

    @Override
    public void releaseMemory() {

        // Synchronized on this adapter, so two releaseMemory calls cannot run the SDK teardown at
        // the same time. The SDKs are released first and the parent's release runs last.
        synchronized(this) {

            // Release SDK
            releaseSmart();
            releaseCriteo();
            releaseFacebook();

            super.releaseMemory();
        }
    }

    /**
     * Release Smart AdServer
     */
    private void releaseSmart() {

        // Destroys the Smart interstitial manager and clears the field, so isInterstitialReady and
        // displayInterstitial no longer see it.
        if (smartInterstitial != null) {
            smartInterstitial.onDestroy();
            smartInterstitial = null;
        }
    }

    /**
     * Release Criteo
     */
    private void releaseCriteo() {

        // Calls the Criteo bridge's releaseMemory through reflection.
        if (criteoBidder != null) {
            try {
                Class criteo = criteoBidder.getClass();

                Method methodReleaseMemory = criteo.getMethod("releaseMemory");
                methodReleaseMemory.invoke(criteoBidder);

            } catch (Exception ignored) {

            }

            // criteoBidder is cleared whether or not the reflective call threw.
            criteoBidder = null;
        }

    }

    /**
     * Release Audience Network
     */
    private void releaseFacebook() {

        if (facebookBidder != null) {

            // Releases the Facebook bidder and clears the field, so the Facebook load methods
            // report a failure from then on.
            facebookBidder.release();
            facebookBidder = null;
        }
    }

    @Override
    protected void setDebugMode(boolean debug) {

        // The parent's debug mode is set first, then logging is switched on the Amazon and Smart
        // bidders. Criteo and Facebook only receive the debug flag at construction.
        super.setDebugMode(debug);

        if (amazonBidder != null) {
            amazonBidder.setLogging(debug);
        }

        if (smartBidder != null) {
            smartBidder.setLogging(debug);
        }

    }

    private void loadNative(MNGPreference updatedPreference) {

        // Each load method configures the fallback in the same order: request type, wrapping
        // listener, timeout, then the create call. The listener is therefore in place before any
        // result can arrive.
        fallbackAdapter.setRequestType(AdRequestType.SolteBexTypeNative);
        fallbackAdapter.setNativeListener(buildNativeListener());
        fallbackAdapter.scheduleTimer(mTimeOut);
        fallbackAdapter.createNative(updatedPreference, nativeBannerMode);

    }

    private void loadBanner(MNGPreference updatedPreference) {

        fallbackAdapter.setRequestType(AdRequestType.SolteBexTypeBanner);
        fallbackAdapter.setBannerListener(buildBannerListener());
        fallbackAdapter.scheduleTimer(mTimeOut);
        // bannerFrame is the frame stored by createBanner.
        fallbackAdapter.createBanner(bannerFrame, updatedPreference);

    }

    private void loadInterstitial(MNGPreference updatedPreference) {

        fallbackAdapter.setRequestType(AdRequestType.SolteBexTypeInterstitial);
        fallbackAdapter.setInterstitialListener(buildInterstitialListener());
        fallbackAdapter.scheduleTimer(mTimeOut);
        fallbackAdapter.createInterstitial(updatedPreference, fullScreen);

    }

    private void loadInfeed(MNGPreference updatedPreference) {

        fallbackAdapter.setRequestType(AdRequestType.SolteBexTypeInfeed);
        fallbackAdapter.setInfeedListener(buildInfeedListener());
        fallbackAdapter.scheduleTimer(mTimeOut);

        // infeedFrame is the frame stored by createInfeed.
        fallbackAdapter.createInfeed(infeedFrame, updatedPreference);
    }

    private void loadRewardedVideo(MNGPreference updatedPreference) {

        fallbackAdapter.setRequestType(AdRequestType.SolteBexTypeVideo);
        fallbackAdapter.setRewardedVideoListener(buildRewardedVideoListener());
        fallbackAdapter.scheduleTimer(mTimeOut);

        fallbackAdapter.createRewardedVideo(updatedPreference);
    }

    /**
     * Initialize Debug Mode
     */
    private void initDebugMode() {

        // Debug mode is read once, at construction. The shared log is reset here for every new
        // adapter.
        debugEnabled = new DebugSettings(context).isDebugEnabled();
        jsonLog = new JSONArray();
    }

    /**
     * Add the MNGPerf History to the JSON Array
     *
     * @param perf MNGStackHB
     */
    private void logHeaderBid(MNGStackHB perf) {

        // DEBUG ONLY - PERF
        if (perf != null && jsonLog != null && debugEnabled) {

            // Appends the timing JSON only in debug mode, and only when both the record and the
            // shared array exist.
            jsonLog.put(perf.getJson());
        }

    }

    // ---------------------------------------------------------------------------------------------
    // TIMERS
    // ---------------------------------------------------------------------------------------------

    private void startPerfTimer() {
        // TIMER
        if (debugEnabled) {
            // A fresh task is created for each dispatch and started with the timeout value as a
            // string.
            AdLog.log("Bluestack Bidding", "MNGPerf - Start");
            perfTask = new MNGStackHB("mngperf");
            perfTask.onStart(String.valueOf(mTimeOut));
        }
    }

    private void endPerfLoaded() {
        if (debugEnabled) {
            // Ends the task with the marker "1" and logs it. This needs startPerfTimer to have run
            // in debug mode first, because perfTask is null until then.
            perfTask.onEnd("1");
            logHeaderBid(perfTask);
        }
    }

    private void endPerfFailed() {
        if (debugEnabled) {
            // Same as endPerfLoaded, but ends the task with the marker "2".
            perfTask.onEnd("2");
            logHeaderBid(perfTask);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // HELPERS
    // ---------------------------------------------------------------------------------------------

    /**
     * Resolve the usable height
     * @param sasAdElement SASAdElement
     * @return int
     */
    private int resolveHeight(SASAdElement sasAdElement) {
        // Setting correct height to the banner
        if(sasAdElement.getPortraitHeight() != 0) {
            // The portrait height wins when it is non-zero, then the landscape height, then the
            // inherited mPreferredHeightDP. For example, portrait 0 and landscape 90 gives 90, and
            // both 0 gives mPreferredHeightDP.
            return sasAdElement.getPortraitHeight();

        } else if(sasAdElement.getLandscapeHeight() != 0) {
            return sasAdElement.getLandscapeHeight();

        } else {
            return mPreferredHeightDP;
        }
    }
}
