/*
 * Tests SolteBexFactory and MAdvertiseRewardedVideo under Robolectric against a
 * BluestackStandInServer dispatcher that maps each placement id to an ordered list of server
 * entries. The shared Events recorder turns every listener callback into one string in a single
 * ordered list, which each test compares after await sees the expected entries. setUp builds the
 * dispatcher table, cuts the static per-server timeout to 1 second and initializes the factory
 * with a fresh activity. tearDown stops the dispatcher and sets the timeout back to 60, because
 * the static value would otherwise carry into later tests.
 */
package com.soltebex;

import static com.soltebex.BluestackTesting.await;
import static com.soltebex.BluestackTesting.openAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.smartadserver.android.library.ui.SASBannerView;
import com.smartadserver.android.library.ui.SASInterstitialActivity;
import com.soltebex.adapter.SilentAdapter;
import com.soltebex.config.AdServerConfig;
import com.soltebex.listener.MAdvertiseRewardedVideoListener;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.MNGInfeedListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.listener.MNGSyncListener;
import com.soltebex.models.MAdvertiseVideoReward;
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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SolteBexFactoryTest {

    /**
     * Server entry template in single-quoted JSON, filled by String.format with a formatId; the
     * walk test treats "-1" as a refusing entry, "0" as a failing one and "2" as one that loads.
     */
    private static final String SMART = "{'adapter':'SmartAdServerAdapter','parameters':{'siteId':'1','pageId':'p','formatId':'%s'}}";

    private BluestackStandInServer dispatcher;
    private Activity activity;
    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty recorder.
     */
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        // '/app/walk' holds five entries in order: an unknown adapter, formats -1 and 0, the
        // silent adapter, then format 2. '/app/sync' starts with an entry whose apiUrl is not a
        // URL, so its second entry has to do the load. '/app/unknown' is left out of the table on
        // purpose.
        dispatcher = BluestackTesting.dispatcher("{'/app/walk':[{'adapter':'NoSuchAdapter'},"
                + String.format(SMART, "-1") + "," + String.format(SMART, "0") + ",{'adapter':'SilentAdapter'}," + String.format(SMART, "2") + "],"
                + "'/app/one':[" + String.format(SMART, "2") + "],"
                + "'/app/none':[" + String.format(SMART, "0") + "],"
                + "'/app/sync':[{'adapter':'SyncDisplayAdapter','parameters':{'appId':'tv','apiUrl':'not a url'}},"
                + "{'adapter':'SyncDisplayAdapter','parameters':{'appId':'tv','apiUrl':'https://sync.example/api','bufferInjection':'1'}}]}");
        // The SilentAdapter entry only ends when this timeout fires, so 1 second keeps the walk
        // short enough for await.
        AdServerConfig.timeoutSeconds = 1;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SolteBexFactory.initialize(activity, "onlineshopping");
    }

    @After
    public void tearDown() {
        dispatcher.stop();
        AdServerConfig.timeoutSeconds = 60;
    }

    private SolteBexFactory factory(String placement) {
        return events.factory(activity, placement);
    }

    @Test
    public void walksTheServerListPastUnknownRefusingFailingAndSilentServers() throws Exception {
        SilentAdapter.asked = 0;
        // A null preference is passed here, unlike the MNGPreference used in the failure test.
        SolteBexFactory factory = factory("/app/walk");
        factory.loadBanner(MNGAdSize.MNG_BANNER, null);
        // Polls until the first callback arrives, which takes at least the silent entry's 1-second
        // timeout.
        await(() -> !events.list.isEmpty());

        // asked is static, so it is reset first; a count of 1 shows the walk reached the silent
        // entry exactly once and went on after its timeout.
        assertEquals(1, SilentAdapter.asked);
        // Only one callback is recorded, so none of the four earlier entries reports bannerDidFail
        // to the listener; 50 is the reported height.
        assertEquals("[bannerDidLoad 50]", events.list.toString());
        assertTrue(events.view instanceof SASBannerView);
        // A click on the delivered SASBannerView reaches the click listener.
        events.view.performClick();
        assertEquals("onAdClicked", events.last());

        factory.releaseMemory();
        // After releaseMemory a click adds nothing, so the list keeps its 2 entries: the load and
        // the first click.
        events.view.performClick();
        assertEquals(2, events.list.size());
    }

    @Test
    public void failsWhenNoServerIsLeftOrTheDispatcherHasNoList() throws Exception {
        // '/app/none' has only the format-0 entry, so once it fails nothing is left and the
        // failure names the placement.
        factory("/app/none").loadBanner(MNGAdSize.MNG_BANNER, new MNGPreference());
        await(() -> !events.list.isEmpty());
        assertEquals("bannerDidFail No ad for /app/none", events.last());

        // '/app/unknown' has no list in the dispatcher, and the interstitial gets the same "No ad
        // for" message.
        factory("/app/unknown").loadInterstitial(null, false);
        // The recorder is shared by both factories, so the second failure is entry 2.
        await(() -> events.list.size() == 2);
        assertEquals("interstitialDidFail No ad for /app/unknown", events.last());
    }

    @Test
    public void interstitialLoadsShowsAndDisappears() throws Exception {
        SolteBexFactory factory = factory("/app/one");
        assertFalse(factory.isInterstitialReady());
        factory.loadInterstitial(null, true);
        await(() -> !events.list.isEmpty());
        assertEquals("interstitialDidLoad", events.last());
        // Readiness turns true only once interstitialDidLoad has been reported.
        assertTrue(factory.isInterstitialReady());

        assertTrue(factory.displayInterstitial());
        // openAd hands back a controller for the SASInterstitialActivity that the display started.
        ActivityController<SASInterstitialActivity> ad = openAd(activity);
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals("onAdClicked", events.last());
        // Pausing, stopping and destroying the activity counts as the close and is reported as
        // interstitialDisappear. A second display then returns false because the ad has been used.
        ad.pause().stop().destroy();
        assertEquals("interstitialDisappear", events.last());
        assertFalse(factory.displayInterstitial());
    }

    @Test
    public void rewardedVideoLoadsShowsRewardsAndCloses() throws Exception {
        MAdvertiseRewardedVideo rewarded = new MAdvertiseRewardedVideo(activity);
        rewarded.setPlacementId("/app/one");
        // MAdvertiseRewardedVideo is not built through the factory, so the recorder is wired to it
        // directly through listen.
        events.listen(rewarded);
        rewarded.loadRewardedVideo(null);
        await(() -> !events.list.isEmpty());
        assertTrue(rewarded.isRewardedVideoReady());

        assertTrue(rewarded.showRewardedVideo());
        // Ending the opened activity drives the whole sequence that follows.
        openAd(activity).pause().stop().destroy();
        // The reward, with type "reward" and amount 1.0, is reported before onRewardedVideoClosed.
        assertEquals("[onRewardedVideoLoaded, onRewardedVideoAppeared, onRewardedVideoCompleted reward 1.0, onRewardedVideoClosed]",
                events.list.toString());
        // The same rewarded video is no longer ready after it has been shown.
        assertFalse(rewarded.isRewardedVideoReady());
    }

    @Test
    public void nativeAndInfeedLoad() throws Exception {
        factory("/app/one").loadNative(new MNGPreference());
        await(() -> !events.list.isEmpty());
        assertEquals("nativeObjectDidLoad", events.last());
        assertNotNull(events.nativeObject.getBadge());
        ImageView icon = new ImageView(activity);
        // The arguments are a container, a media view, an icon ImageView and one more view; right
        // after registering, the icon still has no drawable.
        events.nativeObject.registerViewForInteraction(new MAdvertiseNativeContainer(activity), new FrameLayout(activity), icon, new View(activity));
        assertEquals(null, icon.getDrawable());

        // A second factory for the same placement; the 300x250 in-feed frame is reported with
        // height 250.
        factory("/app/one").loadInfeed(new MAdvertiseInfeedFrame(300, 250), new MNGPreference());
        await(() -> events.list.size() == 2);
        assertEquals("infeedDidLoad 250", events.last());
    }

    @Test
    public void syncDisplayFailsThenLoadsFromTheNextServer() throws Exception {
        SolteBexFactory factory = factory("/app/sync");
        // loadSync returns true when the request starts. The recorder then holds only syncDidLoad
        // and no syncDidFail, so the first entry's failure passes silently to the second entry.
        assertTrue(factory.loadSync(new MNGPreference()));
        await(() -> !events.list.isEmpty());
        assertEquals("[syncDidLoad]", events.list.toString());
        // The view handed to syncDidLoad holds exactly one child.
        assertEquals(1, ((ViewGroup) events.view).getChildCount());
        // The second entry sets bufferInjection; passing a 16-byte buffer to the loaded sync ad
        // must not throw.
        factory.processSyncAudioBuffer(new byte[16]);
    }

    /** Records what each listener is told, in order. */
    static class Events implements MNGBannerListener, MNGInterstitialListener, MNGNativeListener, MNGInfeedListener,
            MAdvertiseRewardedVideoListener, MNGSyncListener, MNGClickListener {
        /**
         * Each callback appends its method name, followed for loads by the height and for failures
         * by the exception message.
         */
        final List<String> list = new ArrayList<>();
        /**
         * The last view handed over by a banner, in-feed or sync load, kept so that tests can
         * click it or inspect it.
         */
        View view;
        MNGNativeObject nativeObject;

        /**
         * Registers this recorder for all seven listener kinds, so callbacks from any format end
         * up in one list.
         */
        void listen(SolteBexAdapter adapter) {
            adapter.setBannerListener(this);
            adapter.setInterstitialListener(this);
            adapter.setNativeListener(this);
            adapter.setInfeedListener(this);
            adapter.setRewardedVideoListener(this);
            adapter.setSyncListener(this);
            adapter.setClickListener(this);
        }

        /** A factory for the placement, telling this recorder. */
        SolteBexFactory factory(Activity activity, String placement) {
            SolteBexFactory factory = new SolteBexFactory(activity);
            factory.setPlacementId(placement);
            listen(factory);
            return factory;
        }

        /**
         * Throws on an empty list, so tests call it only after await has seen at least one entry.
         */
        String last() {
            return list.get(list.size() - 1);
        }

        public void bannerDidLoad(View view, int height) { this.view = view; list.add("bannerDidLoad " + height); }
        public void bannerDidFail(Exception e) { list.add("bannerDidFail " + e.getMessage()); }
        public void bannerResize(MNGFrame frame) { list.add("bannerResize"); }
        public void interstitialDidLoad() { list.add("interstitialDidLoad"); }
        public void interstitialDidFail(Exception e) { list.add("interstitialDidFail " + e.getMessage()); }
        public void interstitialDisappear() { list.add("interstitialDisappear"); }
        public void nativeObjectDidLoad(MNGNativeObject o) { nativeObject = o; list.add("nativeObjectDidLoad"); }
        public void nativeObjectDidFail(Exception e) { list.add("nativeObjectDidFail " + e.getMessage()); }
        public void infeedDidLoad(View view, int height) { this.view = view; list.add("infeedDidLoad " + height); }
        public void infeedDidFail(Exception e) { list.add("infeedDidFail " + e.getMessage()); }
        public void onRewardedVideoLoaded() { list.add("onRewardedVideoLoaded"); }
        public void onRewardedVideoError(Exception e) { list.add("onRewardedVideoError " + e.getMessage()); }
        public void onRewardedVideoAppeared() { list.add("onRewardedVideoAppeared"); }
        public void onRewardedVideoClicked() { list.add("onRewardedVideoClicked"); }
        /**
         * For example, a reward of type "reward" and amount 1.0 is recorded as
         * "onRewardedVideoCompleted reward 1.0".
         */
        public void onRewardedVideoCompleted(MAdvertiseVideoReward r) { list.add("onRewardedVideoCompleted " + r.getType() + " " + r.getAmount()); }
        public void onRewardedVideoClosed() { list.add("onRewardedVideoClosed"); }
        public void syncDidLoad(View view) { this.view = view; list.add("syncDidLoad"); }
        public void syncDidFail(Exception e) { list.add("syncDidFail " + e.getMessage()); }
        public void onAdClicked() { list.add("onAdClicked"); }
    }
}
