package com.soltebex;

import static com.soltebex.BluestackTesting.await;
import static com.soltebex.BluestackTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soltebex.adapter.AppsfireAdapter;
import com.soltebex.config.AdServerConfig;
import com.soltebex.sdk.appsfire.AppsfireBannerAd;
import com.soltebex.sdk.appsfire.e.AdLoadListener;
import com.soltebex.sdk.appsfire.g.ImageHelper;
import com.soltebex.sdk.appsfire.nativeview.BannerAd;
import com.soltebex.sdk.appsfire.nativeview.DefaultBannerAd;
import com.soltebex.sdk.appsfire.nativeview.NativeAdView;
import com.soltebex.sdk.nativead.MNGNativeAdActivity;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.standin.AdServerStandIn;
import com.soltebex.standin.BluestackStandInServer;
import com.soltebex.util.AdRequestType;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.HashMap;
import java.util.Map;

/** Appsfire ads: SolteBexFactory → AppsfireAdapter → the ad server stand-in → the Appsfire layouts → the listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppsfireTest {

    /**
     * Created fresh in each setUp and stopped in tearDown, so no test sees another test's routes.
     */
    private BluestackStandInServer server;
    private Activity activity;
    /**
     * Records callbacks as strings in list, newest last. All factories in one test share it, so
     * entries from successive loads pile up, and later waits count the whole list.
     */
    private final SolteBexFactoryTest.Events events = new SolteBexFactoryTest.Events();

    @Before
    public void setUp() throws Exception {
        // Each key is a placement that maps to an adapter list. '/app/af' asks for slot
        // perf_native, which the stub answers. '/app/none' asks for perf_unknown, which has no ad,
        // so loads on it fail. The helper turns the single quotes into double quotes before the
        // server reads the JSON.
        server = BluestackTesting.dispatcher("{'/app/af':[{'adapter':'AppsfireAdapter','parameters':{'s':'perf_native'}}],"
                + "'/app/none':[{'adapter':'AppsfireAdapter','parameters':{'s':'perf_unknown'}}]}");
        AdServerConfig.adServerUrl = new AdServerStandIn(server, new File("stubs/adserver")).getAdServerUrl();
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
     * Depth-first search for the first Button whose text equals text, or for any Button when text
     * is null. It returns null when nothing matches, so the performClick that follows throws and
     * the test fails.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && (text == null || text.contentEquals(((Button) view).getText()))) {
            return (Button) view;
        }
        // The instanceof check in the loop condition makes leaf views skip the loop and fall
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void bannerUnder250dpIsTheAppsfireBannerAndReportsItsClick() throws Exception {
        // A 50 dp banner is recorded as "bannerDidLoad 50", and the view it reports is an
        // AppsfireBannerAd that wraps a DefaultBannerAd.
        factory("/app/af").loadBanner(MNGAdSize.MNG_BANNER, new MNGPreference());
        await(() -> !events.list.isEmpty());
        assertEquals("[bannerDidLoad 50]", events.list.toString());
        AppsfireBannerAd banner = (AppsfireBannerAd) events.view;
        assertTrue(banner.getChildAt(0) instanceof DefaultBannerAd);
        button(banner, null).performClick();
        assertEquals("onAdClicked", events.last());
        // The click opens an activity whose data URL is the click tracking address the stub
        // serves.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/track/click?ad=103"));

        factory("/app/none").loadBanner(MNGAdSize.MNG_BANNER, null);
        // Waits for three entries because the list already holds the load and the click, and the
        // third is the failure for '/app/none'.
        await(() -> events.list.size() == 3);
        assertEquals("bannerDidFail No ad for /app/none", events.last());
    }

    @Test
    public void bannerOf250dpIsTheSashimiRectangle() throws Exception {
        // At 250 dp the reported view is the DefaultBannerAd itself rather than an
        // AppsfireBannerAd wrapper.
        factory("/app/af").loadBanner(MNGAdSize.MNG_MEDIUM_RECTANGLE, null);
        await(() -> !events.list.isEmpty());
        assertEquals("[bannerDidLoad 250]", events.list.toString());
        assertTrue(events.view instanceof DefaultBannerAd);
        button(events.view, null).performClick();
        assertEquals("onAdClicked", events.last());
    }

    @Test
    public void interstitialShowsTheFullScreenNativeAdThenDisappears() throws Exception {
        SolteBexFactory factory = factory("/app/af");
        factory.loadInterstitial(null, true);
        await(() -> !events.list.isEmpty());
        assertEquals("interstitialDidLoad", events.last());
        // displayInterstitial starts MNGNativeAdActivity through an intent. Robolectric only
        // records that intent, so the test builds the activity from it by hand.
        assertTrue(factory.displayInterstitial());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MNGNativeAdActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<MNGNativeAdActivity> controller = Robolectric.buildActivity(MNGNativeAdActivity.class, started).setup();
        View content = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof NativeAdView);
        button(content, "Download now?").performClick();
        assertEquals("onAdClicked", events.last());
        // rotated: the new instance still tells the caller
        MNGNativeAdActivity shown = controller.recreate().get();
        content = ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        // The list is cleared before the click on the recreated instance. The exact-list assertion
        // then proves that one tap yields one onAdClicked, with no second report from the
        // destroyed instance.
        events.list.clear();
        button(content, "Download now?").performClick();
        assertEquals("[onAdClicked]", events.list.toString());
        button(content, "No").performClick();
        // The listener sees the disappear callback only after the looper has run the work that
        // tapping "No" posted.
        idle(0);
        assertTrue(shown.isFinishing());
        assertEquals("interstitialDisappear", events.last());
    }

    @Test
    public void eachAdapterLoadsItsOwnPlacement() throws Exception {
        AppsfireAdapter first = new AppsfireAdapter(new HashMap<>(Map.of("s", "perf_native")), activity, null, 0);
        // A second adapter with an unknown slot is built and dropped. If adapters shared placement
        // state, the first one would ask for perf_unknown and fail instead of loading.
        new AppsfireAdapter(new HashMap<>(Map.of("s", "perf_unknown")), activity, null, 0);
        // The request type is set before the listener is attached and createNative is called.
        // createNative returns true once the request has started.
        first.setRequestType(AdRequestType.SolteBexTypeNative);
        events.listen(first);
        assertTrue(first.createNative(null, false));
        await(() -> !events.list.isEmpty());
        assertEquals("nativeObjectDidLoad", events.last());
    }

    @Test
    public void nativeAdCarriesTheAppInstallFields() throws Exception {
        factory("/app/af").loadNative(new MNGPreference());
        await(() -> !events.list.isEmpty());
        assertEquals("nativeObjectDidLoad", events.last());
        // The expected title, call to action and body are the ones in the stub's native answer for
        // perf_native.
        assertEquals("Test app", events.nativeObject.getTitle());
        assertEquals("Install", events.nativeObject.getCallToAction());
        assertEquals("A plain native test ad", events.nativeObject.getBody());
        org.junit.Assert.assertNotNull(events.nativeObject.getBadge());
    }

    @Test
    public void autoRefreshingBannerReloadsAfterTheAnswersSecondsOnce() throws Exception {
        // requests counts hits on the /refresh/ route, and ready counts onReady calls, so the test
        // can compare how many loads the banner asked for with how many completed.
        AtomicInteger requests = new AtomicInteger(), ready = new AtomicInteger();
        server.route("/refresh/", exchange -> {
            requests.incrementAndGet();
            // The answer's refresh value of 10 is treated as seconds, which is why the test idles
            // the looper for 10_000 ms.
            BluestackStandInServer.answer(exchange, 200, "{\"type\":\"native\",\"title\":\"T\",\"cta\":\"Go\",\"refresh\":10}");
        });
        // Points the banner's requests at the counting route instead of the stub ad server.
        AdServerConfig.adServerUrl = server.getUrl() + "refresh/";
        AppsfireBannerAd banner = new AppsfireBannerAd(activity, com.soltebex.sdk.perf.util.MNGAdSize.getSolteBexHeight50Banner(320));
        banner.setRefreshAutomatically(true);
        banner.setHimonoListener(new AdLoadListener() {
            public void onLoaded(AppsfireBannerAd ad) { }
            public void onLoadFailed(AppsfireBannerAd ad, Exception e) { }
            public void onReady(AppsfireBannerAd ad) { ready.incrementAndGet(); }
        });
        banner.load("perf_native");
        await(() -> ready.get() == 1);
        // Advancing the clock by 10 s fires the pending automatic refresh, which gives the second
        // onReady.
        idle(10_000);
        await(() -> ready.get() == 2);
        // A manual load while a refresh is still pending. The loads are 181, refresh, 185 and
        // refresh, so requests should total 4. A refresh left over from before 185 would make a
        // fifth.
        banner.load("perf_native");
        await(() -> ready.get() == 3);
        idle(10_000);
        await(() -> ready.get() == 4);
        // Gives a stray refresh request real time to reach the server before the count is checked.
        Thread.sleep(300);
        assertEquals("the load replaced the pending refresh", 4, requests.get());
    }

    @Test
    public void bannerViewTellsTheListenerSetBeforeItsLoad() {
        // The response is built with no request builder and only a CTA text, so the view renders
        // without any network call.
        MNGRequestAdResponse response = new MNGRequestAdResponse((MNGRequestBuilder) null);
        response.setCtaText("Install");
        DefaultBannerAd view = new DefaultBannerAd(activity, null, response);
        view.setLayoutParams(new ViewGroup.LayoutParams(320, 50));
        List<BannerAd> loaded = new ArrayList<>();
        view.setEventListener(new BannerAd.Listener() {
            public void onAdLoaded(BannerAd ad) { loaded.add(ad); }
            public void onAdClicked(BannerAd ad) { }
        });
        // The assertion follows at once with no await, which shows loadAd tells the listener set
        // beforehand synchronously.
        view.loadAd(null, null, 320, 50);
        assertEquals(Collections.singletonList(view), loaded);
    }

    @Test
    public void imageWhoseCachedFileWasClearedIsDownloadedAgain() throws Exception {
        List<String> paths = new ArrayList<>();
        ImageHelper.ImageLoadCallback callback = new ImageHelper.ImageLoadCallback() {
            // Failures add null, so a failed download shows up as a null path in the later checks.
            public void onFailure(Exception e) { paths.add(null); }
            public void onSuccess(String path) { paths.add(path); }
        };
        ImageHelper.getInstance().loadImage(activity, server.getUrl() + "files/icon.png", callback);
        await(() -> paths.size() == 1);
        // Deleting the cached file makes the second load find its cache entry without a file. It
        // must download again and return a path to a file that exists.
        assertTrue(new File(paths.get(0)).delete());
        ImageHelper.getInstance().loadImage(activity, server.getUrl() + "files/icon.png", callback);
        await(() -> paths.size() == 2);
        assertTrue(new File(paths.get(1)).isFile());
    }
}
