/*
 * Tests AdManagerAdapter in two ways: through SolteBexFactory and MAdvertiseRewardedVideo, whose
 * placements resolve through the dispatcher started in setUp, and by building the adapter
 * directly. The shared Events helper records each listener callback as a text line, with last()
 * the newest, and keeps the latest loaded view and native object; await and idle run pending
 * main-thread work. request() calls the private buildAdRequest to check what a request carries,
 * including keywords, custom targeting, location, content URL and the non-personalised flag set by
 * stored consent.
 */
package com.soltebex;

import static com.soltebex.BluestackTesting.await;
import static com.soltebex.BluestackTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.soltebex.adapter.AdManagerAdapter;
import com.soltebex.standin.BluestackStandInServer;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtilsCmp;
import com.soltebex.views.MAdvertiseNativeContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/** The Google Ad Manager adapter, through the factory and a dispatcher list naming it, against the Google Mobile Ads stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerAdapterTest {

    /**
     * A well-formed unit path; the last test uses "banner" to get a malformed one.
     */
    private static final String UNIT = "/6499/app/ad";

    private BluestackStandInServer dispatcher;
    private Activity activity;
    private final SolteBexFactoryTest.Events events = new SolteBexFactoryTest.Events();

    @Before
    public void setUp() throws Exception {
        // Placements map to adapter lists. /app/gam gives only the unit id, and /app/forced adds a
        // forced 320x100 size.
        dispatcher = BluestackTesting.dispatcher("{'/app/gam':[{'adapter':'AdManagerAdapter','parameters':{'unitId':'" + UNIT + "'}}],"
                + "'/app/forced':[{'adapter':'AdManagerAdapter','parameters':{'unitId':'" + UNIT + "','forceSize':{'w':320,'h':100}}}]}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SolteBexFactory.initialize(activity, "app");
    }

    @After
    public void tearDown() {
        dispatcher.stop();
    }

    private SolteBexFactory factory(String placement) {
        return events.factory(activity, placement);
    }

    private AdManagerAdapter adapter(String unitId, String contentUrl) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("unitId", unitId);
        parameters.put("contentUrl", contentUrl);
        // Callbacks are posted to the main looper, which idle and await run.
        return new AdManagerAdapter(parameters, activity, new Handler(Looper.getMainLooper()), 50);
    }

    private static AdManagerAdRequest request(AdManagerAdapter adapter, MNGPreference preference) throws Exception {
        // buildAdRequest is private, so it is reached by reflection to inspect the built request.
        Method build = AdManagerAdapter.class.getDeclaredMethod("buildAdRequest", MNGPreference.class);
        build.setAccessible(true);
        return ((AdManagerAdRequest.Builder) build.invoke(adapter, preference)).build();
    }

    @Test
    public void bannerTakesTheForcedSizeOrTheFirstStandardFrameThatFits() throws Exception {
        // The number after bannerDidLoad is the loaded height: a 320x480 frame yields 250, and a
        // 300x40 frame yields 40.
        factory("/app/gam").loadBanner(new MNGFrame(320, 480), null);
        await(() -> events.list.size() == 1);
        assertEquals("bannerDidLoad 250", events.last());
        assertTrue(events.view instanceof AdManagerAdView);
        // A click on the loaded view is reported as onAdClicked, the second event, hence size 3
        // after the next load.
        events.view.performClick();
        assertEquals("onAdClicked", events.last());

        factory("/app/gam").loadBanner(new MNGFrame(300, 40), null);
        await(() -> events.list.size() == 3);
        assertEquals("bannerDidLoad 40", events.last());

        // The forced size wins over MNG_BANNER, giving height 100.
        factory("/app/forced").loadBanner(MNGAdSize.MNG_BANNER, null);
        await(() -> events.list.size() == 4);
        assertEquals("bannerDidLoad 100", events.last());

        factory("/app/gam").loadInfeed(new MAdvertiseInfeedFrame(300, 250), null);
        await(() -> events.list.size() == 5);
        assertEquals("infeedDidLoad 250", events.last());
        assertTrue(events.view instanceof AdManagerAdView);
    }

    @Test
    public void interstitialLoadsDisplaysAndAShowErrorReachesTheListener() throws Exception {
        SolteBexFactory factory = factory("/app/gam");
        factory.loadInterstitial(null, false);
        await(() -> !events.list.isEmpty());
        assertEquals("interstitialDidLoad", events.last());
        assertTrue(factory.isInterstitialReady());

        assertTrue(factory.displayInterstitial());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A second display still returns true, but the failure arrives through the listener with
        // code 1, and the ad is no longer ready.
        assertTrue(factory.displayInterstitial());
        assertEquals("interstitialDidFail The interstitial was already shown (code 1)", events.last());
        assertFalse(factory.isInterstitialReady());
        ShadowDialog.getLatestDialog().dismiss();
        // Runs the dismissal callback so that interstitialDisappear is recorded.
        idle(0);
        assertEquals("interstitialDisappear", events.last());
    }

    @Test
    public void interstitialIsNotShownFromANonActivityContext() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("unitId", UNIT);
        // The adapter gets an application context and no handler. Loading still succeeds, but
        // display returns false without an Activity.
        AdManagerAdapter adapter = new AdManagerAdapter(parameters, activity.getApplicationContext(), null, 50);
        events.listen(adapter);
        // true means the load started; the result comes through the listener once idle runs the
        // pending tasks.
        assertTrue(adapter.createInterstitial(null, false));
        idle(0);
        assertEquals("[interstitialDidLoad]", events.list.toString());
        assertFalse(adapter.displayInterstitial());
    }

    @Test
    public void rewardedVideoLoadsShowsRewardsAndCloses() throws Exception {
        MAdvertiseRewardedVideo rewarded = new MAdvertiseRewardedVideo(activity);
        rewarded.setPlacementId("/app/gam");
        events.listen(rewarded);
        rewarded.loadRewardedVideo(null);
        await(() -> !events.list.isEmpty());
        assertTrue(rewarded.isRewardedVideoReady());

        assertTrue(rewarded.showRewardedVideo());
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
        // One full cycle: loaded, appeared, completed with a reward of 1.0, then closed.
        // Afterwards the video is no longer ready.
        assertEquals("[onRewardedVideoLoaded, onRewardedVideoAppeared, onRewardedVideoCompleted reward 1.0, onRewardedVideoClosed]",
                events.list.toString());
        assertFalse(rewarded.isRewardedVideoReady());
    }

    @Test
    public void nativeAdCarriesItsAssetsAndBindsIntoTheContainer() throws Exception {
        factory("/app/gam").loadNative(new MNGPreference());
        await(() -> !events.list.isEmpty());
        assertEquals("nativeObjectDidLoad", events.last());
        MNGNativeObject ad = events.nativeObject;
        // The served native ad has empty text assets and no icon URL.
        assertEquals("", ad.getTitle());
        assertEquals("", ad.getBody());
        assertEquals("", ad.getCallToAction());
        assertNull(ad.getAdIconUrl());

        MAdvertiseNativeContainer container = new MAdvertiseNativeContainer(activity);
        TextView title = new TextView(activity);
        container.addView(title);
        FrameLayout media = new FrameLayout(activity);
        View callToAction = new View(activity);
        // Registration wraps the container's existing children in a NativeAdView, which becomes
        // the only child with the title inside it, and places an ImageView into the media frame.
        // The call-to-action view then reports clicks.
        ad.registerViewForInteraction(container, media, new ImageView(activity), callToAction);
        assertEquals(1, container.getChildCount());
        assertSame(title, ((NativeAdView) container.getChildAt(0)).getChildAt(0));
        assertTrue(media.getChildAt(0) instanceof ImageView);
        callToAction.performClick();
        assertEquals("onAdClicked", events.last());
    }

    @Test
    public void requestCarriesKeywordsTargetingLocationContentUrlAndTheNonPersonalisedFlag() throws Exception {
        AdManagerAdapter adapter = adapter(UNIT, "https://news.example/page");
        MNGPreference preference = new MNGPreference();
        // The keyword string is split on ';'. All four pieces become keywords, but only a=b, which
        // has a non-empty key and value, becomes custom targeting.
        preference.setKeyword("a=b;c;d=;=e");
        Location location = new Location("gps");
        preference.setLocation(location, 1, activity);
        // A preference content URL over 500 characters gives way to the adapter's contentUrl
        // parameter; the short URL set later replaces it.
        preference.setContentUrl("https://news.example/" + "x".repeat(500));
        AdManagerAdRequest request = request(adapter, preference);
        assertEquals(new HashSet<>(Arrays.asList("a=b", "c", "d=", "=e")), request.getKeywords());
        assertEquals(new HashSet<>(Arrays.asList("a")), new HashSet<>(request.getCustomTargeting().keySet()));
        assertEquals("b", request.getCustomTargeting().getString("a"));
        assertSame(location, request.getLocation());
        assertEquals("https://news.example/page", request.getContentUrl());
        // With no consent recorded, the AdMob extras carry npa=1, asking for non-personalised ads.
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        preference.setContentUrl("https://news.example/story");
        assertEquals("https://news.example/story", request(adapter, preference).getContentUrl());

        // the vendor enabled, or a TCF consent string: personalised
        activity.getSharedPreferences(MNGUtilsCmp.CMP_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("Google Mobile Ads", true).commit();
        assertNull(request(adapter(UNIT, null), null).getNetworkExtrasBundle(AdMobAdapter.class));
        // Cleared so that the next check rests on the TCF string alone.
        activity.getSharedPreferences(MNGUtilsCmp.CMP_PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", "CPabc").commit();
        assertNull(request(adapter(UNIT, null), null).getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void refusesAnEmptyUnitIdAndReportsALoadError() {
        // With an empty unit id, every create call returns false at once.
        AdManagerAdapter empty = adapter("", null);
        MNGPreference preference = new MNGPreference();
        assertFalse(empty.createBanner(MNGAdSize.MNG_BANNER, preference));
        assertFalse(empty.createInfeed(new MAdvertiseInfeedFrame(300, 250), preference));
        assertFalse(empty.createInterstitial(preference, false));
        assertFalse(empty.createNative(preference, false));
        assertFalse(empty.createRewardedVideo(preference));

        AdManagerAdapter malformed = adapter("banner", null);
        events.listen(malformed);
        // A malformed id is accepted synchronously; the failure comes later through the listener.
        assertTrue(malformed.createBanner(MNGAdSize.MNG_BANNER, preference));
        idle(0);
        assertEquals("[bannerDidFail Invalid ad unit id 'banner' (code 1)]", events.list.toString());
    }
}
