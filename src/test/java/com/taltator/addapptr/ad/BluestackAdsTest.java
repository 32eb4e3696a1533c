/*
 * Drives the Bluestack banner, fullscreen and native adapters against a local dispatcher server
 * whose lists come from the JSON in setUp. The list for /onlineshopping/ad names the Smart adapter
 * with site, page and format ids, while /onlineshopping/none is empty. Every case goes through
 * load, which registers a listener that records events as strings and waits until the first one
 * arrives. Keys join an app id and a placement with a colon, and may start with a format name. The
 * placement path in the errors is built from both parts.
 */
package com.taltator.addapptr.ad;

import static com.soltebex.BluestackTesting.await;
import static com.soltebex.BluestackTesting.openAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.smartadserver.android.library.ui.SASBannerView;
import com.soltebex.BluestackTesting;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.standin.BluestackStandInServer;
import com.soltebex.views.MAdvertiseNativeContainer;
import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.banners.BluestackBanner;
import com.taltator.addapptr.ad.fullscreens.BluestackFullscreen;
import com.taltator.addapptr.ad.nativeads.BluestackNativeAd;
import com.taltator.addapptr.module.TargetingInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** AATKit's Bluestack adapters through SolteBexFactory, the dispatcher stand-in and the Smart adapter (app id: the app's own, one per process). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluestackAdsTest {

    /**
     * Shared with the listener and cleared at the start of each load, so events.get(0) is that
     * load's answer.
     */
    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private BluestackStandInServer dispatcher;

    @Before
    public void setUp() throws Exception {
        dispatcher = BluestackTesting.dispatcher("{'/onlineshopping/ad':[{'adapter':'SmartAdServerAdapter','parameters':"
                + "{'siteId':'1','pageId':'p','formatId':'2'}}],'/onlineshopping/none':[]}");
    }

    @After
    public void tearDown() {
        dispatcher.stop();
    }

    /** Loads the ad and waits for its answer; returns it. */
    private String load(Ad ad, String key, BannerSize size, TargetingInformation targeting) throws Exception {
        events.clear();
        ad.setListener(new Ad.Listener() {
            public void onAdLoaded(Ad ad) { events.add("loaded"); }
            public void onAdFailedToLoad(Ad ad, String error) { events.add("failed " + error); }
            public void onPauseForAd(Ad ad) { events.add("pause"); }
            public void onUserEarnedIncentive(Ad ad, AATKitReward r) { events.add("incentive " + r.getName() + " " + r.getValue()); }
        });
        ad.load(activity, key, size, targeting);
        // The answer arrives after the adapter's calls to the dispatcher, so await polls until the
        // listener has recorded something.
        await(() -> !events.isEmpty());
        return events.get(0);
    }

    @Test
    public void bannerKeysSizesTargetingAndClicks() throws Exception {
        // A key without a colon has no placement part and fails. A null size is refused as
        // unsupported.
        assertEquals("failed AdId does not have two required parts", load(new BluestackBanner(), "onlineshopping", BannerSize.Banner320x53, null));
        assertEquals("failed unsupported size", load(new BluestackBanner(), "onlineshopping:ad", null, null));
        // The process already holds the app id onlineshopping, so another app id is refused.
        assertEquals("failed Bluestack already initialized with different appId.", load(new BluestackBanner(), "other:ad", BannerSize.Banner320x53, null));
        assertEquals("failed No ad for /onlineshopping/none", load(new BluestackBanner(), "onlineshopping:none", BannerSize.Banner320x53, null));
        // With this targeting, the same placement that serves below answers with no ad.
        TargetingInformation badContentUrl = new TargetingInformation(Collections.singletonMap("semantic", Collections.singletonList("story")), null);
        assertEquals("failed No ad for /onlineshopping/ad", load(new BluestackBanner(), "onlineshopping:ad", BannerSize.Banner320x53, badContentUrl));

        BluestackBanner banner = new BluestackBanner();
        assertEquals("loaded", load(banner, "onlineshopping:ad", BannerSize.Banner300x250, null));
        assertTrue(banner.getBannerView() instanceof SASBannerView);
        // The 300x250 size gives a layout height of 250 dp converted to pixels.
        assertEquals((int) MNGUtils2.dpToPx(250, activity), banner.getBannerView().getLayoutParams().height);
        // A click on the banner reports pause through the listener.
        banner.getBannerView().performClick();
        await(() -> events.contains("pause"));
    }

    @Test
    public void fullscreenInterstitialAndRewardedWithItsReward() throws Exception {
        BluestackFullscreen interstitial = new BluestackFullscreen();
        assertEquals("loaded", load(interstitial, "onlineshopping:ad", null, null));
        assertTrue(interstitial.show());
        // show returns true, and pause is then awaited after openAd opens the ad in the activity.
        openAd(activity);
        await(() -> events.contains("pause"));
        // A leading Interstitial names the format; the empty list still ends in no ad.
        assertEquals("failed No ad for /onlineshopping/none", load(new BluestackFullscreen(), "Interstitial:onlineshopping:none", null, null));

        BluestackFullscreen rewarded = new BluestackFullscreen();
        assertEquals("loaded", load(rewarded, "rewardedvideo:onlineshopping:ad", null, null));
        assertTrue(rewarded.show());
        // A rewarded ad shows once; the second show fails.
        assertFalse(rewarded.show());
        openAd(activity);
        await(() -> events.size() == 3);
        // Opening the rewarded ad reports pause and then the reward named reward with value 1.0,
        // which makes three events with the load.
        assertEquals("[loaded, pause, incentive reward 1.0]", events.toString());
    }

    @Test
    public void nativeAdLoadsAndBindsOnlyToAContainer() throws Exception {
        BluestackNativeAd nativeAd = new BluestackNativeAd();
        // A key without a colon fails and leaves the ad not ready.
        assertEquals("failed AdId does not have two required parts", load(nativeAd, "ad", null, null));
        assertFalse(nativeAd.isReady());
        assertEquals("loaded", load(nativeAd, "onlineshopping:ad", null, null));
        assertTrue(nativeAd.isReady());
        // The loaded ad supplies a branding logo view with an image set in it.
        assertNotNull(((ImageView) nativeAd.getBrandingLogo()).getDrawable());
        FrameLayout assets = new FrameLayout(activity);
        nativeAd.attachToLayout(new FrameLayout(activity), assets, new ImageView(activity), new View(activity));
        // Attached to a plain FrameLayout, the ad puts nothing into the assets view; the next
        // attach, to a MAdvertiseNativeContainer, adds the cover.
        assertEquals(0, assets.getChildCount());
        View callToAction = new View(activity);
        nativeAd.attachToLayout(new MAdvertiseNativeContainer(activity), assets, new ImageView(activity), callToAction);
        assertEquals(1, assets.getChildCount()); // the Smart adapter put the cover in
        callToAction.performClick();
        await(() -> events.contains("pause"));
        // The click starts an activity whose URL carries site id 1 from the dispatcher's
        // parameters.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("siteid=1"));
        nativeAd.unload();
        // Unloading makes the ad not ready again.
        assertFalse(nativeAd.isReady());
    }
}
