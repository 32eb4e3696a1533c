package com.soltebex;

import static com.soltebex.BluestackTesting.await;
import static com.soltebex.BluestackTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soltebex.config.AdServerConfig;
import com.soltebex.sdk.nativead.MAdvertiseNativeMedia;
import com.soltebex.sdk.nativead.MNGAdChoiceView;
import com.soltebex.sdk.perf.banner.BannerAd;
import com.soltebex.sdk.perf.infeed.InfeedAd;
import com.soltebex.sdk.perf.interstitial.InterstitialCache;
import com.soltebex.sdk.perf.interstitial.MNGInterstitialAdActivity;
import com.soltebex.sdk.perf.PerfViewsTest;
import com.soltebex.sdk.perf.view.AdWebView;
import com.soltebex.sdk.perf.view.WebAdView;
import com.soltebex.standin.AdServerStandIn;
import com.soltebex.standin.BluestackStandInServer;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.views.MAdvertiseNativeContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/** Bluestack's own (Perf) ads: SolteBexFactory → PerfAdsAdapter → the ad server stand-in → the screen → the listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PerfAdsTest {

    /**
     * Dispatcher list template with one PerfAdsAdapter. %s is the slot the stub ad server answers
     * for.
     */
    private static final String PERF = "[{'adapter':'PerfAdsAdapter','parameters':{'s':'%s'}}]";

    private BluestackStandInServer server;
    private AdServerStandIn adServer;
    private Activity activity;
    private final SolteBexFactoryTest.Events events = new SolteBexFactoryTest.Events();

    @Before
    public void setUp() throws Exception {
        // The placement keys /app/banner, /app/interstitial, /app/native, /app/infeed and
        // /app/rewarded each name a slot the stub serves. /app/nofill names perf_unknown, which
        // has no ad.
        server = BluestackTesting.dispatcher("{'/app/banner':" + String.format(PERF, "perf_banner")
                + ",'/app/interstitial':" + String.format(PERF, "perf_interstitial")
                + ",'/app/native':" + String.format(PERF, "perf_native")
                + ",'/app/infeed':" + String.format(PERF, "perf_infeed")
                + ",'/app/rewarded':" + String.format(PERF, "perf_rewarded")
                + ",'/app/nofill':" + String.format(PERF, "perf_unknown") + "}");
        // Media reports a 1000 ms duration, so the rewarded video finishes and reports completion.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        adServer = new AdServerStandIn(server, new File("stubs/adserver"));
        AdServerConfig.adServerUrl = adServer.getAdServerUrl();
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

    @Test
    public void bannerIsShownWithItsTargetingAndReportsItsClick() throws Exception {
        MNGPreference preference = new MNGPreference();
        preference.setGender(MNGPreference.MNGGender.MNGGenderFemale);
        preference.setAge(31);
        preference.setKeyword("shoes");
        Location location = new Location("test");
        location.setLatitude(48.5);
        location.setLongitude(2.25);
        // Gender, age, keyword and location are all set so that each one can be found as a query
        // parameter in the request URL.
        preference.setLocation(location, 1, activity);
        SolteBexFactory factory = factory("/app/banner");
        factory.loadBanner(MNGAdSize.MNG_BANNER, preference);
        await(() -> !events.list.isEmpty());
        assertEquals("[bannerDidLoad 50]", events.list.toString());

        BannerAd banner = (BannerAd) events.view;
        String request = banner.getAdResponse().getRequestBuilder().buildUrl();
        // Each pair must follow '&' or '?', so it matches a whole parameter rather than the tail
        // of another one.
        for (String parameter : new String[]{"s=perf_banner", "gender=f", "age=31", "lat=48.5", "long=2.25", "tgt=shoes", "w=320", "h=50"}) {
            assertTrue(parameter, request.contains("&" + parameter) || request.contains("?" + parameter));
        }
        // The banner's first child is a container whose first child is the WebAdView; the
        // AdWebView sits inside that.
        WebAdView creative = (WebAdView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        // The banner is attached to the activity before the tap, and releaseMemory later has to
        // take it off again.
        activity.setContentView(banner);
        AdWebView web = (AdWebView) creative.getChildAt(0);
        PerfViewsTest.tap(web);
        // After the tap, the WebViewClient takes over the landing navigation (returns true), and
        // the listener records the click.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://landing.example/"));
        assertEquals("onAdClicked", events.last());
        await(() -> adServer.getHits().stream().anyMatch(hit -> hit.startsWith("/track/clicktracker")));
        // Releasing the factory's memory detaches the banner from its parent.
        factory.releaseMemory();
        assertEquals(null, banner.getParent());
    }

    @Test
    public void interstitialLoadsShowsInItsActivityAndDisappearsOnClose() throws Exception {
        SolteBexFactory factory = factory("/app/interstitial");
        factory.loadInterstitial(null, true);
        await(() -> !events.list.isEmpty());
        assertEquals("interstitialDidLoad", events.last());
        assertTrue(factory.isInterstitialReady());

        assertTrue(factory.displayInterstitial());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MNGInterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        MNGInterstitialAdActivity shown = Robolectric.buildActivity(MNGInterstitialAdActivity.class, started).setup().get();
        idle(3100);
        shown.onBackPressed();
        idle(0);
        assertEquals("interstitialDisappear", events.last());
        // Closing the interstitial empties the static cache, so the factory no longer reports it
        // as ready.
        assertEquals(null, InterstitialCache.adResponse);
        assertFalse(factory.isInterstitialReady());
    }

    @Test
    public void nativeAdBindsMediaAdChoiceAndClick() throws Exception {
        factory("/app/native").loadNative(new MNGPreference());
        await(() -> !events.list.isEmpty());
        assertEquals("nativeObjectDidLoad", events.last());
        assertEquals("Test app", events.nativeObject.getTitle());

        MAdvertiseNativeContainer container = new MAdvertiseNativeContainer(activity);
        FrameLayout media = new FrameLayout(activity);
        View button = new View(activity);
        // Binding puts a media view into the media frame, appends the AdChoice view as the
        // container's last child, and makes the button report the click.
        events.nativeObject.registerViewForInteraction(container, media, new ImageView(activity), button);
        assertTrue(media.getChildAt(0) instanceof MAdvertiseNativeMedia);
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof MNGAdChoiceView);
        button.performClick();
        assertEquals("onAdClicked", events.last());
        // The click opens the stub's click tracking address.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/track/click?ad=103"));
    }

    @Test
    public void infeedAndRewardedVideoLoad() throws Exception {
        MNGPreference preference = new MNGPreference();
        preference.setKeyword("shoes");
        factory("/app/infeed").loadInfeed(new MAdvertiseInfeedFrame(300, 250), preference);
        await(() -> !events.list.isEmpty());
        assertEquals("infeedDidLoad 250", events.last());
        assertTrue(((InfeedAd) events.view).getAdResponse().getRequestBuilder().buildUrl().contains("tgt=shoes"));
        activity.setContentView(events.view);
        idle(0);
        events.view.getViewTreeObserver().dispatchOnDraw(); // the frame Robolectric doesn't draw
        // The infeed impression is tracked only after the draw event is dispatched by hand.
        await(() -> adServer.getHits().contains("/track/impression?ad=104"));

        MAdvertiseRewardedVideo rewarded = new MAdvertiseRewardedVideo(activity);
        rewarded.setPlacementId("/app/rewarded");
        events.listen(rewarded);
        rewarded.loadRewardedVideo(null);
        // Two entries are awaited: the infeed load plus the rewarded video load.
        await(() -> events.list.size() == 2);
        assertEquals("onRewardedVideoLoaded", events.last());
        // showRewardedVideo reports onRewardedVideoAppeared synchronously, before the activity is
        // built from the started intent.
        assertTrue(rewarded.showRewardedVideo());
        assertEquals("onRewardedVideoAppeared", events.last());
        Intent started = shadowOf(activity).getNextStartedActivity();
        MNGInterstitialAdActivity shown = Robolectric.buildActivity(MNGInterstitialAdActivity.class, started).setup().get();
        // Completion comes once the 1000 ms media has played on the advancing looper. The reward
        // of coins 10.0 comes from the stub.
        await(() -> events.last().startsWith("onRewardedVideoCompleted"));
        assertEquals("onRewardedVideoCompleted coins 10.0", events.last());
        // Finishing the activity, then running the looper, produces the closed callback.
        shown.finish();
        idle(0);
        assertEquals("onRewardedVideoClosed", events.last());
    }

    @Test
    public void emptyPlacementIsRefusedAndNoFillFails() throws Exception {
        java.util.HashMap<String, String> noId = new java.util.HashMap<>();
        // An empty slot id makes createBanner and createInterstitial return false without sending
        // any request.
        noId.put("s", "");
        com.soltebex.adapter.PerfAdsAdapter adapter = new com.soltebex.adapter.PerfAdsAdapter(noId, activity, new android.os.Handler(), 0);
        assertFalse(adapter.createBanner(MNGAdSize.MNG_BANNER, null));
        assertFalse(adapter.createInterstitial(null, false));

        // A 320×90 frame on the no-fill placement fails with the placement named in the message.
        factory("/app/nofill").loadBanner(new MNGFrame(320, 90), null);
        await(() -> !events.list.isEmpty());
        assertEquals("bannerDidFail No ad for /app/nofill", events.last());
    }
}
