package com.soltebex;

import static com.soltebex.BluestackTesting.await;
import static com.soltebex.BluestackTesting.idle;
import static com.soltebex.BluestackTesting.openAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.view.ViewGroup;

import com.smartadserver.android.library.ui.SASBannerView;
import com.smartadserver.android.library.ui.SASInterstitialActivity;
import com.soltebex.adapter.BluestackBiddingAdapter;
import com.soltebex.config.AdServerConfig;
import com.soltebex.sdk.perf.banner.BannerAd;
import com.soltebex.standin.AdServerStandIn;
import com.soltebex.standin.BluestackStandInServer;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/** Header bidding: SolteBexFactory → BluestackBiddingAdapter → its bidders → PerfAdsAdapter and the ad server stand-in → the winner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluestackBiddingTest {

    /**
     * Template filled with siteId and time-out. A siteId of "0" is used on the placement where the
     * Smart bidder is expected to fail.
     */
    private static final String SMART = "{'adapter':'smartAdserverRtbHBinApp','parameters':{'siteId':'%s','pageId':'p','formatId':'2','networkId':'3','timeoutms':'%s'}}";
    private static final String AMAZON = "{'adapter':'AmazonAPS','parameters':{'appKey':'key','slotUUID':'%s','timeoutms':'%s'}}";
    /**
     * Only the time-out varies; the Facebook placement ids stay fixed.
     */
    private static final String FB = "{'adapter':'FBInAppBidding','parameters':{'placementId':'fb1','nativePlacementId':'fb2','timeoutms':'%s'}}";
    private static final String SMART_BIDS = String.format(SMART, "1", "1000");
    private static final String AMAZON_BIDS = String.format(AMAZON, "slot", "1000");
    // Facebook's bidder token is empty on the JVM (Audience Network can't load its code here): its bidder fails
    private static final String FB_FAILS = String.format(FB, "1000");
    /**
     * The exact log text that each Facebook-won load is expected to write once, counted at the end
     * of the Facebook test.
     */
    private static final String FAN_ERROR = "Can't load Audience Network Dex. Please, check that audience_network.dex is inside of assets folder.";

    private BluestackStandInServer server;
    private AdServerStandIn adServer;
    private Activity activity;
    private final SolteBexFactoryTest.Events events = new SolteBexFactoryTest.Events();

    /**
     * Wraps bidder entries into the dispatcher list for one placement: a single
     * BluestackBiddingAdapter with slot s and the bidders joined as its servers.
     */
    private static String bidding(String slot, String... bidders) {
        return "[{'adapter':'BluestackBiddingAdapter','parameters':{'s':'" + slot + "'},'servers':[" + String.join(",", bidders) + "]}]";
    }

    @Before
    public void setUp() throws Exception {
        // Each placement fixes one bidder mix. time_outs gives Smart and Amazon a time-out of 0;
        // no_timeout strips every time-out entry by string replace; no_bidder lists only criteo;
        // the fb_ placements list only the Facebook bidder.
        server = BluestackTesting.dispatcher("{'/app/smart_banner':" + bidding("bid_smart_banner", SMART_BIDS, AMAZON_BIDS, FB_FAILS, "{'adapter':'criteo'}")
                + ",'/app/smart_interstitial':" + bidding("bid_smart_interstitial", SMART_BIDS, String.format(AMAZON, "", "1000"))
                + ",'/app/smart_infeed':" + bidding("bid_smart_infeed", SMART_BIDS)
                + ",'/app/smart_rewarded':" + bidding("bid_smart_rewarded", SMART_BIDS, FB_FAILS)
                + ",'/app/smart_fails':" + bidding("bid_smart_banner", String.format(SMART, "0", "1000"), AMAZON_BIDS, String.format(FB, "0"))
                + ",'/app/time_outs':" + bidding("bid_smart_banner", String.format(SMART, "1", "0"), String.format(AMAZON, "slot", "0"))
                + ",'/app/fb_banner':" + bidding("bid_fb_banner", FB_FAILS)
                + ",'/app/fb_interstitial':" + bidding("bid_fb_interstitial", FB_FAILS)
                + ",'/app/fb_native':" + bidding("bid_fb_native", FB_FAILS)
                + ",'/app/fb_rewarded':" + bidding("bid_fb_rewarded", FB_FAILS)
                + ",'/app/no_timeout':" + bidding("bid_smart_banner", (SMART_BIDS + "," + AMAZON_BIDS + "," + FB_FAILS).replace(",'timeoutms':'1000'", ""))
                + ",'/app/no_bidder':" + bidding("bid_smart_banner", "{'adapter':'criteo'}") + "}");
        adServer = new AdServerStandIn(server, new File("stubs/adserver"));
        AdServerConfig.adServerUrl = adServer.getAdServerUrl();
        // Every media source reports a 1000 ms duration, so the rewarded video can play through to
        // completion under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Sets the reporter's static sAlreadyReported flag to true by reflection before any
        // Facebook code runs, so the dex load failure is seen as already reported.
        java.lang.reflect.Field reported = Class.forName("com.facebook.ads.internal.dynamicloading.DexLoadErrorReporter").getDeclaredField("sAlreadyReported");
        reported.setAccessible(true);
        ((AtomicBoolean) reported.get(null)).set(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SolteBexFactory.initialize(activity, "app");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SolteBexFactory factory(String placement) {
        return events.factory(activity, placement);
    }

    /**
     * Builds a preference with only a keyword set, so tests can check later that the caller's
     * keyword was left unchanged.
     */
    private static MNGPreference keyword(String keyword) {
        MNGPreference preference = new MNGPreference();
        preference.setKeyword(keyword);
        return preference;
    }

    @Test
    public void smartWinnerIsRenderedAsBannerOnceEveryBidderAnswered() throws Exception {
        MNGPreference preference = keyword("shoes");
        // Smart, Amazon and Facebook take part here, and the criteo entry is also listed. Smart's
        // bid wins, so the banner is an SASBannerView.
        factory("/app/smart_banner").loadBanner(MNGAdSize.MNG_BANNER, preference);
        await(() -> !events.list.isEmpty());
        assertEquals("[bannerDidLoad 50]", events.list.toString());
        assertTrue(events.view instanceof SASBannerView);
        events.view.performClick();
        assertEquals("onAdClicked", events.last());
        // the ad server's impression is counted for the bid's ad, and the caller's preference is left as it was
        await(() -> adServer.getHits().toString().contains("/track/impression?ad=101"));
        // The keyword is still "shoes", so the adapter adds the bid keys to a copy and leaves the
        // caller's preference unchanged.
        assertEquals("shoes", preference.getKeyword());
    }

    @Test
    public void smartWinnerIsRenderedAsInterstitialInfeedAndRewardedVideo() throws Exception {
        SolteBexFactory interstitial = factory("/app/smart_interstitial");
        // The Amazon bidder here has an empty slot UUID, and the Smart bid still yields a ready
        // interstitial.
        interstitial.loadInterstitial(null, true);
        await(() -> !events.list.isEmpty());
        assertEquals("interstitialDidLoad", events.last());
        assertTrue(interstitial.isInterstitialReady());
        assertTrue(interstitial.displayInterstitial());
        ActivityController<SASInterstitialActivity> ad = openAd(activity);
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Pausing, stopping and destroying the activity closes the ad, which is what produces
        // interstitialDisappear. The list then holds exactly three entries.
        ad.pause().stop().destroy();
        assertEquals("[interstitialDidLoad, onAdClicked, interstitialDisappear]", events.list.toString());

        factory("/app/smart_infeed").loadInfeed(new MAdvertiseInfeedFrame(300, 250), new MNGPreference());
        // Waits for four entries: the three from the interstitial plus the infeed load, reported
        // with its 250 height.
        await(() -> events.list.size() == 4);
        assertEquals("infeedDidLoad 250", events.last());
        assertTrue(events.view instanceof SASBannerView);

        MAdvertiseRewardedVideo rewarded = new MAdvertiseRewardedVideo(activity);
        rewarded.setPlacementId("/app/smart_rewarded");
        events.listen(rewarded);
        rewarded.loadRewardedVideo(null);
        // Five entries are awaited. The sublist from index 4 then holds only the rewarded video's
        // own sequence, whose reward of 1.0 comes from the stub.
        await(() -> events.list.size() == 5);
        assertTrue(rewarded.showRewardedVideo());
        openAd(activity).pause().stop().destroy();
        assertEquals("[onRewardedVideoLoaded, onRewardedVideoAppeared, onRewardedVideoCompleted reward 1.0, onRewardedVideoClosed]",
                events.list.subList(4, events.list.size()).toString());
    }

    @Test
    public void withoutWinningBidTheFallbacksOwnAdStandsWithTheBidsInItsKeywords() throws Exception {
        // Smart fails, Amazon bids, Facebook times out: the keywords follow the caller's own, with no second ';', in a copy of its targeting
        MNGPreference preference = keyword("shoes;");
        preference.setAge(31);
        factory("/app/smart_fails").loadBanner(MNGAdSize.MNG_BANNER, preference);
        await(() -> !events.list.isEmpty());
        assertEquals("[bannerDidLoad 50]", events.list.toString());
        Uri request = Uri.parse(((BannerAd) events.view).getAdResponse().getRequestBuilder().buildUrl());
        // The tgt value must be the caller's "shoes;" followed directly by the bid keys. A doubled
        // ';' or a missing Amazon part fails the regex, and the message shows the actual value.
        assertTrue(request.getQueryParameter("tgt"), request.getQueryParameter("tgt").matches("shoes;bid_id=[^;]+//bid_smart_banner//[^;]+;amzn_b=[^;]+;amznslots=320x50"));
        // Age travels unchanged, so the copy keeps the caller's other targeting as well as the
        // keywords.
        assertEquals("31", request.getQueryParameter("age"));

        // Smart and Amazon time out: their late answers are not taken (one answer each), so the fallback is asked once
        factory("/app/time_outs").loadBanner(MNGAdSize.MNG_BANNER, null);
        await(() -> events.list.size() == 2);
        // Two more seconds give any late bidder answers time to arrive. The list still holds two
        // loads, so the fallback was asked only once.
        idle(2000);
        assertEquals("[bannerDidLoad 50, bannerDidLoad 50]", events.list.toString());
        String keywords = Uri.parse(((BannerAd) events.view).getAdResponse().getRequestBuilder().buildUrl()).getQueryParameter("tgt");
        // Only bid_id remains, with no Amazon keys, because the timed-out Amazon answer is not
        // used.
        assertTrue(keywords, keywords.matches("bid_id=[^;]+"));
    }

    @Test
    public void biddersWithoutATimeOutEntryAnswerAndWithoutBiddersTheFallbackIsAsked() throws Exception {
        // no 'timeoutms': each bidder waits its default 1100 ms; the debug log shows how each ended (1 bid, 2 failed, 3 time-out)
        activity.getSharedPreferences("com.soltebex.debug", 0).edit().putBoolean("debug", true).commit();
        factory("/app/no_timeout").loadBanner(MNGAdSize.MNG_BANNER, null);
        // The looper is advanced only 1 ms for every 10 ms of real time. await's 50 ms steps would
        // run past the default 1100 ms time-out before the real network answers came back.
        for (int i = 0; i < 1000 && events.list.isEmpty(); i++) {
            Thread.sleep(10);
            idle(1);
        }
        StringBuilder codes = new StringBuilder();
        // Joins each log entry as "name code;" in log order so the outcome of each bidder can be
        // checked with one prefix test.
        for (int i = 0; i < BluestackBiddingAdapter.jsonLog.length(); i++) {
            codes.append(BluestackBiddingAdapter.jsonLog.getJSONObject(i).getString("name")).append(' ')
                    .append(BluestackBiddingAdapter.jsonLog.getJSONObject(i).getString("code")).append(';');
        }
        // Only the prefix is checked, since more entries may follow. The message shows the full
        // string when it fails.
        assertTrue(codes.toString(), codes.toString().startsWith("smartAdserverRtbHBinApp 1;AmazonAPS 1;FBInAppBidding 2;"));
        assertEquals("[bannerDidLoad 50]", events.list.toString());
        assertTrue(events.view instanceof SASBannerView);

        // no bidder's SDK (Criteo's is absent): Bluestack's own ad is asked at once
        factory("/app/no_bidder").loadBanner(MNGAdSize.MNG_BANNER, null);
        await(() -> events.list.size() == 2);
        assertEquals("[bannerDidLoad 50, bannerDidLoad 50]", events.list.toString());
        assertTrue(events.view instanceof BannerAd);
    }

    @Test
    public void facebookWinnerIsAskedOfAudienceNetworkInEachFormat() throws Exception {
        // Audience Network can't load its code on the JVM: the bid's ad fails there with its error, and each format's listener is told
        factory("/app/fb_banner").loadBanner(MNGAdSize.MNG_BANNER, null);
        // The four loads run at the same time, so their failures can arrive in any order, hence
        // containsAll rather than an ordered list.
        factory("/app/fb_interstitial").loadInterstitial(null, false);
        factory("/app/fb_native").loadNative(null);
        MAdvertiseRewardedVideo rewarded = new MAdvertiseRewardedVideo(activity);
        rewarded.setPlacementId("/app/fb_rewarded");
        events.listen(rewarded);
        rewarded.loadRewardedVideo(null);
        await(() -> events.list.size() == 4);
        assertTrue(events.list.toString(), events.list.containsAll(java.util.Arrays.asList("bannerDidFail No ad for /app/fb_banner",
                "interstitialDidFail No ad for /app/fb_interstitial", "nativeObjectDidFail No ad for /app/fb_native",
                "onRewardedVideoError No ad for /app/fb_rewarded")));
        // A failed load must leave the rewarded video not ready.
        assertFalse(rewarded.isRewardedVideoReady());
        // Each of the four formats logs the Audience Network error exactly once.
        assertEquals(4, ShadowLog.getLogs().stream().filter(log -> log.msg.equals("BluestackBiddingAdapter failed: " + FAN_ERROR)).count());
    }
}
