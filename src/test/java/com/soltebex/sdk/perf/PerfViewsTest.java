/*
 * Tests the perf SDK's ad views under Robolectric using responses built from inline JSON by
 * response(). The views are driven through shadow web-view clients, synthetic touches, MRAID URLs
 * and idling the main looper. Results are read back as recorded listener events, started intents,
 * view-tree positions, layout rules, OM session events and hits on a route of a
 * BluestackStandInServer. The interstitial tests pass the ad and the listener id through
 * InterstitialCache's static fields, which each test sets before the activity is built.
 */
package com.soltebex.sdk.perf;

import static com.soltebex.BluestackTesting.await;
import static com.soltebex.BluestackTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iab.omid.library.madvertise.adsession.AdSession;
import com.soltebex.sdk.nativead.MNGAdChoiceView;
import com.soltebex.sdk.perf.banner.AdViewContainer;
import com.soltebex.sdk.perf.base.BaseAdActivity;
import com.soltebex.sdk.perf.infeed.InfeedView;
import com.soltebex.sdk.perf.interstitial.InterstitialAdView;
import com.soltebex.sdk.perf.interstitial.InterstitialCache;
import com.soltebex.sdk.perf.interstitial.MNGInterstitialAdActivity;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.listener.MNGInfeedListener;
import com.soltebex.sdk.perf.mraid.HtmlAdView;
import com.soltebex.sdk.perf.omid.OmidManager;
import com.soltebex.sdk.perf.omid.ViewObserver;
import com.soltebex.sdk.perf.request.JsonAdRequest;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.vast.util.MNGMediaFile;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.perf.web.CustomAdView;
import com.soltebex.sdk.perf.view.AdOverlayLayout;
import com.soltebex.sdk.perf.view.AdWebView;
import com.soltebex.sdk.perf.view.MNGInAppWebView;
import com.soltebex.sdk.perf.view.WebAdView;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;
import com.soltebex.standin.BluestackStandInServer;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PerfViewsTest {

    /** A response as the ad server would send it (single quotes for double ones). */
    public static MNGRequestAdResponse response(Context context, String json) throws Exception {
        MNGRequestBuilder builder = new MNGRequestBuilder(context, "slot", "");
        builder.buildUrl();
        // Every single quote is turned into a double quote so JSON can be written inline; this
        // also changes any single quote inside ad content.
        return new JsonAdRequest().parse(json.replace('\'', '"'), builder);
    }

    public static void tap(View view) {
        // A down and an up event 10 ms apart at (5,5) make one complete touch, which counts as
        // user interaction.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void webAdClickIsOnlyTakenAfterTheUserTouchedItAndOpensPerClickType() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        WebAdView.AdEventListener listener = new WebAdView.AdEventListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdError(String msg) { events.add("error"); }
            public void onAdShown() { }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdClosed() { }
        };
        WebAdView inApp = new WebAdView(activity, response(activity, "{'format':'image','content':'<img src=a.png>','clicktype':'inapp'}"), null, listener);
        activity.setContentView(inApp);
        AdWebView web = (AdWebView) inApp.getChildAt(0);
        // The creative's content is loaded into the web view as data, unchanged.
        assertEquals("<img src=a.png>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Before any touch the URL is not taken over: false lets the web view load it, and no
        // clicked event is recorded.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://landing.example/"));
        assertEquals("[loaded]", events.toString());

        tap(web);
        // After the tap the same URL is taken over. The inapp click type opens MNGInAppWebView
        // with the URL in "extra_url" and reports clicked.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://landing.example/"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MNGInAppWebView.class.getName(), started.getComponent().getClassName());
        assertEquals("https://landing.example/", started.getStringExtra("extra_url"));
        assertEquals("[loaded, clicked]", events.toString());

        WebAdView external = new WebAdView(activity, response(activity, "{'format':'image','content':'x','clicktype':'external'}"), null, listener);
        AdWebView web2 = (AdWebView) external.getChildAt(0);
        tap(web2);
        shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, "https://shop.example/");
        // The external click type starts an ACTION_VIEW intent instead of the in-app browser.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void webAdIsShownOnceItsPageLoadsAndTheBannerCountsItsOmImpressionThen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> seen = new ArrayList<>();
        AdWebView page = new AdWebView(activity, null, new ViewObserver() {
            public void onViewAttached(View v) { seen.add("attached"); }
            public void onViewDetached(View v) { seen.add("detached"); }
        }, false);
        activity.setContentView(page);
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        // The observer hears "attached" once the page has finished and "detached" when the view is
        // destroyed.
        assertEquals("[attached]", seen.toString());
        page.destroy();
        assertEquals("[attached, detached]", seen.toString());

        // OM is activated, and the banner response carries both a verification script and the OM
        // script, before the container is built.
        OmidManager.getInstance().activate(activity);
        MNGRequestAdResponse banner = response(activity, "{'format':'image','content':'<img>','omverificationscript':'https://verify.example/v.js'}");
        banner.setOmidScript("omidjs();");
        AdViewContainer container = new AdViewContainer(activity, banner, null, false, null);
        // The ad web view is the first child of the container's first child.
        AdWebView web = (AdWebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        List<AdSession> sessions = AdSession.getSessions();
        // The newest OM session records the impression right after "loaded", as soon as the
        // banner's page finishes.
        assertEquals("[sessionStart, loaded, impression]", sessions.get(sessions.size() - 1).getEvents().toString());
        container.destroy();
    }

    @Test
    public void inAppBrowserLoadsItsUrlOrCloses() {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra(MNGInAppWebView.URL_EXTRA, "https://landing.example/");
        MNGInAppWebView browser = Robolectric.buildActivity(MNGInAppWebView.class, intent).setup().get();
        assertFalse(browser.isFinishing());
        // Without a URL extra the browser finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(MNGInAppWebView.class).setup().get().isFinishing());

        // a link no app opens loads its fallback URL, which ends at the next extra, or at the end
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves fails, which gives
        // the case of a link no app opens. The browser's web view is the first child of the
        // content view.
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://a/#Intent;S.browser_fallback_url=https%3A%2F%2Fshop.example%2F;S.ref=ad;end");
        // The percent-encoded fallback value is decoded and cut where ";S.ref" begins.
        assertEquals("https://shop.example/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://a/#Intent;S.browser_fallback_url=https%3A%2F%2Fapp.example%2F");
        assertEquals("https://app.example/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void interstitialShowsWithCountdownCloseAndBroadcastsItsEvents() throws Exception {
        final List<Object> events = new ArrayList<>();
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Collects the "message" extra of each local broadcast sent to "listener-1", the same id
        // that is put in InterstitialCache.adListenerId.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getSerializableExtra("message"));
            }
        }, new IntentFilter("listener-1"));
        // An MRAID HTML ad with a 2-second closeAppearanceDelay and an AdChoices image placed at
        // bottomleft.
        InterstitialCache.adResponse = response(app, "{'format':'html','mraid':true,'content':'<a href=x>ad</a>','closeAppearanceDelay':2,"
                + "'adchoiceimg':'http://127.0.0.1:9/i.png','adchoiceposition':'bottomleft'}");
        InterstitialCache.adListenerId = "listener-1";

        ActivityController<MNGInterstitialAdActivity> controller = Robolectric.buildActivity(MNGInterstitialAdActivity.class).setup();
        MNGInterstitialAdActivity activity = controller.get();
        idle(0);
        // Inside the overlay (the content view's first child), the ad view is child 1; within the
        // ad view, the HTML view is child 0 and the AdChoices view is child 1.
        AdOverlayLayout overlay = (AdOverlayLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        InterstitialAdView adView = (InterstitialAdView) overlay.getChildAt(1);
        HtmlAdView html = (HtmlAdView) adView.getChildAt(0);
        int[] rules = ((RelativeLayout.LayoutParams) adView.getChildAt(1).getLayoutParams()).getRules();
        // "bottomleft" becomes the ALIGN_PARENT_BOTTOM and ALIGN_PARENT_LEFT rules on the
        // AdChoices view.
        assertTrue(adView.getChildAt(1) instanceof MNGAdChoiceView && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 && rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0);

        // During the close delay, neither back nor the overlay's close button ends the activity.
        activity.onBackPressed();
        overlay.getCloseButton().performClick();
        assertFalse(activity.isFinishing());

        html.onUrlClicked("https://landing.example/");
        // Once idle(2100) has gone past the 2-second delay, back finishes the activity.
        idle(2100);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        idle(0);
        // The click broadcast comes first and the close broadcast second, each carrying the
        // message as the code sends it.
        assertEquals("[CLICKED, ClOSED]", events.toString());

        // the MRAID ad's own close ends the activity too
        InterstitialCache.adResponse = response(app, "{'format':'html','mraid':true,'content':'x'}");
        MNGInterstitialAdActivity second = Robolectric.buildActivity(MNGInterstitialAdActivity.class).setup().get();
        idle(0);
        ViewGroup overlay2 = (ViewGroup) ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0);
        ((HtmlAdView) ((ViewGroup) overlay2.getChildAt(1)).getChildAt(0)).onUrlClicked("mraid://close");
        assertTrue(second.isFinishing());

        // without an ad to show, or an ad view to show it in, it closes at once
        InterstitialCache.adResponse = response(app, "{'content':'x'}");
        NoAdView empty = Robolectric.buildActivity(NoAdView.class).setup().get();
        idle(0);
        assertTrue(empty.isFinishing());
        // Clearing the cached response makes a plain MNGInterstitialAdActivity finish at once.
        InterstitialCache.adResponse = null;
        assertTrue(Robolectric.buildActivity(MNGInterstitialAdActivity.class).setup().get().isFinishing());
    }

    /**
     * A BaseAdActivity whose getAdView returns null, used to reach the path where there is no ad
     * view.
     */
    public static class NoAdView extends BaseAdActivity {
        @Override
        public View getAdView() { return null; }
    }

    @Test
    public void infeedViewShowsTheCreativeAndTellsItsListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        MNGInfeedListener listener = new MNGInfeedListener() {
            public void onInfeedLoaded(MNGAd ad) { events.add("loaded"); }
            public void onInfeedFailed(MNGAd ad, Exception e) { events.add("failed"); }
            public void onInfeedError(MNGAd ad, Exception e) { events.add("error " + e.getMessage()); }
            public void onInfeedClicked(MNGAd ad) { events.add("clicked"); }
        };
        InfeedView image = new InfeedView(activity, response(activity, "{'format':'image','content':'<img>','template':'parallax'}"), listener, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(image, new FrameLayout.LayoutParams(300, 250));
        activity.setContentView(root);
        idle(0);
        // An image-format response is shown in a WebAdView, and the listener hears "loaded".
        assertTrue(image.getChildAt(0) instanceof WebAdView);
        assertEquals("[loaded]", events.toString());
        // parallax: the in-feed view takes the window's height
        assertEquals(activity.getWindow().getDecorView().getHeight(), image.getMeasuredHeight());

        InfeedView mraid = new InfeedView(activity, response(activity, "{'format':'html','mraid':true}"), listener, null);
        idle(0);
        assertTrue(mraid.getChildAt(0) instanceof HtmlAdView);
        // An MRAID response with no content still gets an HtmlAdView, and the listener is told
        // onInfeedError with this message.
        assertEquals("error MRAID ad without content", events.get(1));
        ((HtmlAdView) mraid.getChildAt(0)).onUrlClicked("mraid://expand");
        assertEquals("clicked", events.get(2));

        // a destroyed parallax ad is no longer moved as the window draws
        InfeedView parallax = new InfeedView(activity, response(activity, "{'format':'html','mraid':true,'content':'x','template':'parallax'}"), null, null);
        root.addView(parallax, new FrameLayout.LayoutParams(300, 250));
        idle(0);
        View child = parallax.getChildAt(0);
        parallax.destroy();
        // The Y is set by hand after destroy, and a pre-draw pass must then leave it at -7.
        child.setY(-7);
        root.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(-7f, child.getY(), 0);
    }

    @Test
    public void viewabilityCountsOneImpressionAfterTheCumulativeVisibleTimeThenReportsTheViewedTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View view = new View(activity);
        root.addView(view, new FrameLayout.LayoutParams(200, 200));
        activity.setContentView(root);
        idle(0);
        final AtomicInteger impressions = new AtomicInteger();
        // the impression is told on the main thread, where the tracker's draw callback runs
        ViewabilityTracker.OnImpressionListener counter = v -> impressions.addAndGet(Looper.myLooper() == Looper.getMainLooper() ? 1 : 100);

        // no settings: shown with a size is enough, and it counts once
        ViewabilityTracker plain = new ViewabilityTracker(view, response(activity, "{'content':'x'}"), counter);
        plain.start();
        await(() -> impressions.get() == 1);
        // A further draw after the impression, followed by a 50 ms wait, still leaves exactly one
        // impression.
        view.getViewTreeObserver().dispatchOnDraw();
        Thread.sleep(50);
        assertEquals(1, impressions.get());
        plain.dispose();

        // settings: too transparent is not viewable; the visible time adds up across interruptions
        final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
        // A dispatcher with an empty table that records the query string of each hit on "/track/"
        // and answers with 200.
        BluestackStandInServer server = com.soltebex.BluestackTesting.dispatcher("{}");
        server.route("/track/", exchange -> {
            hits.add(exchange.getRequestURI().getQuery());
            BluestackStandInServer.answer(exchange, 200, "");
        });
        // The view is 200x200, which meets the 100x100 size. The period is 1 second and the alpha
        // threshold 0.5. The two soltebex macros in the URL are replaced by the viewed time and
        // the total time.
        MNGRequestAdResponse settings = response(activity, "{'content':'x','viewabilitySettings':{'size':'100x100','percent':'50','period':'1','alpha':'0.5'},"
                + "'viewabilityurl':'" + server.getUrl() + "track/?v=soltebex:viewabilityperiod&t=soltebex:viewabilitytotalperiod'}");
        impressions.set(0);
        // An alpha of 0.2 is below the 0.5 threshold, so 1.2 seconds pass without an impression.
        view.setAlpha(0.2f);
        ViewabilityTracker tracker = new ViewabilityTracker(view, settings, counter);
        tracker.start();
        Thread.sleep(1200);
        assertEquals(0, impressions.get());

        view.setAlpha(1f);
        view.getViewTreeObserver().dispatchOnDraw();
        Thread.sleep(700);
        view.setVisibility(View.INVISIBLE);
        view.getViewTreeObserver().dispatchOnDraw();
        // About 700 ms visible, then 500 ms hidden: still short of the 1-second period.
        Thread.sleep(500);
        assertEquals(0, impressions.get());
        view.setVisibility(View.VISIBLE);
        long shown = System.currentTimeMillis();
        view.getViewTreeObserver().dispatchOnDraw();
        await(() -> impressions.get() == 1);
        // The visible time adds up across the interruption: 700 ms already counted plus about 300
        // ms more reach 1 second, so the impression comes well within 900 ms of showing the view
        // again.
        assertTrue(System.currentTimeMillis() - shown < 900);

        // Finishing sends one hit to the viewability URL.
        tracker.scheduleFinish(1);
        idle(1000);
        await(() -> hits.size() == 1);
        // Removing "v=" and "t=" and splitting on "&" leaves the viewed time in times[0] and the
        // total time in times[1].
        String[] times = hits.get(0).replaceAll("[vt]=", "").split("&");
        assertTrue(Float.parseFloat(times[0]) >= 0.9f);
        // The total time includes the transparent and hidden stretches (about 1.2 + 0.7 + 0.5
        // seconds before the view was shown again), so it is at least 2.2 seconds.
        assertTrue(Float.parseFloat(times[1]) >= 2.2f);
        tracker.dispose();
        Thread.sleep(100);
        // Disposing after the finish sends no second hit.
        assertEquals(1, hits.size());
        server.stop();
    }

    @Test
    public void vpaidCreativeRunsInThePlayerPageAndReportsItsEvents() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MNGRequestAdResponse vpaid = response(activity, "{'format':'vast'}");
        MNGVastConfiguration configuration = new MNGVastConfiguration();
        configuration.setMediaFile(new MNGMediaFile(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
                "<MediaFile type='application/javascript' apiFramework='VPAID' width='300' height='250'>https://cdn.example/ad.js</MediaFile>"))).getDocumentElement()));
        vpaid.setVastConfiguration(configuration);
        final List<String> events = new ArrayList<>();
        AdViewContainer container = new AdViewContainer(activity, vpaid, new MNGAdListener() {
            public void onError(MNGAd ad, Exception e) { events.add("error"); }
            public void onAdLoaded(MNGAd ad) { events.add("loaded"); }
            public void onAdClicked(MNGAd ad) { events.add("clicked"); }
            public void notfiyAdCompleted(MNGAd ad) { events.add("completed"); }
            public void onAdShown() { }
            public void onAdShownVpaid() { events.add("shown"); }
        }, false, null);
        // A VPAID response is shown through a CustomAdView whose first child is the player's web
        // view.
        CustomAdView player = (CustomAdView) container.getChildAt(0);
        android.webkit.WebView web = (android.webkit.WebView) player.getChildAt(0);
        // The player is a page bundled in the app's assets, not the creative itself.
        assertEquals("file:///android_asset/www/vpaid_player.html", shadowOf(web).getLastLoadedUrl());
        // the page's remote creative script gets no access to other origins or local files
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/www/vpaid_player.html");
        // Once the player page finishes, the creative's URL is passed to initAd through a
        // javascript: URL.
        assertEquals("javascript:initAd('https://cdn.example/ad.js')", shadowOf(web).getLastLoadedUrl());
        player.onEvent("AdStarted");
        player.onEvent("AdClickThru");
        player.onEvent("AdVideoComplete");
        idle(0);
        // "loaded" comes first, then AdStarted, AdClickThru and AdVideoComplete are reported in
        // order as shown, clicked and completed.
        assertEquals("[loaded, shown, clicked, completed]", events.toString());
    }
}
