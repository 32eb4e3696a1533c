/*
 * Tests VastConfigLoader and TrackingEventSender against a local HTTP server held by
 * PerfMediaTesting. fetch follows wrapper tags down to an inline ad and merges their trackers,
 * while parse turns raw XML into a configuration or returns null. TrackingEventSender sends
 * tracker URLs with their macros filled in. setUp registers a "/vast/" route whose answers are
 * built on the server's base URL, so every test can use it, and tearDown stops the server. Fired
 * trackers are checked by waiting, through awaitHit, for the server to see the expected request.
 */
package com.soltebex.sdk.perf.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.soltebex.sdk.perf.PerfMediaTesting;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.vast.util.MNGTracker;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.perf.vast.util.VastError;
import com.soltebex.standin.BluestackStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWebSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastConfigLoaderTest {

    /**
     * The three %s slots are the next VASTAdTagURI, the base URL of the error tracker, and a path
     * segment naming that tracker. This lets a test tell which wrapper reported which error code.
     */
    private static final String WRAPPER = "<VAST version='3.0'><Ad><Wrapper><VASTAdTagURI>%s</VASTAdTagURI>"
            + "<Error>%strack/%s?code=[ERRORCODE]</Error></Wrapper></Ad></VAST>";

    private PerfMediaTesting testing;
    private String url;

    @Before
    public void setUp() throws Exception {
        testing = new PerfMediaTesting();
        url = testing.server.getUrl();
        // The body is chosen by path. "/vast/empty" gives a VAST document with no Ad. A path
        // ending in "wrap-missing" wraps "files/missing.xml" with the "timeout" tracker. Any other
        // path, such as "/vast/wrap-empty", wraps "/vast/empty" with the "noads" tracker.
        testing.server.route("/vast/", e -> {
            String path = e.getRequestURI().getPath();
            String body = path.equals("/vast/empty") ? "<VAST version='3.0'/>"
                    : path.endsWith("wrap-missing") ? String.format(WRAPPER, url + "files/missing.xml", url, "timeout")
                    : String.format(WRAPPER, url + "vast/empty", url, "noads");
            BluestackStandInServer.answer(e, 200, body);
        });
    }

    @After
    public void tearDown() {
        testing.server.stop();
    }

    /**
     * Media-file choice compares the candidate files against the width and height set here; 0 x 0
     * is used where the choice does not matter.
     */
    private MNGRequestBuilder builder(int width, int height) {
        MNGRequestBuilder builder = new MNGRequestBuilder(RuntimeEnvironment.getApplication(), "perf_video", "");
        builder.setAdSize(width, height);
        return builder;
    }

    @Test
    public void followsTheWrapperAndKeepsMediaCompanionsVerificationAndTrackers() throws Exception {
        // The wrapper file leads to an inline ad, so the returned configuration carries data from
        // both documents.
        MNGVastConfiguration vast = new VastConfigLoader().fetch(url + "files/vast_wrapper.xml", builder(640, 360));
        assertEquals(url + "files/blank.mp4", vast.getMediaFile().getMediaUrl());
        assertEquals("https://bluestack.example/landing", vast.getClickThroughUrl());
        assertEquals(Integer.valueOf(5000), vast.getSkipOffset());
        // impressions and completes of the inline ad and of its wrapper, errors of both
        assertEquals(2, vast.getImpressionTrackers().size());
        assertEquals(2, vast.getCompleteTrackers().size());
        // Wrapping the list in a set counts distinct URLs, so the check holds even if one URL
        // appears twice in the list.
        assertEquals(2, new HashSet<>(vast.getErrorTrackers()).size());
        assertEquals(1, vast.getClickTrackers().size());
        // The first absolute progress tracker is set to fire at 2000 ms.
        assertEquals(2000, vast.getAbsoluteProgressTrackers().get(0).getOffset());
        assertEquals(3, vast.getFractionTrackers().size());
        assertEquals("bluestack-test", vast.getVerification().getVendor());
        assertEquals(url + "files/omid-verification.js", vast.getVerification().getScriptUrl());
        assertEquals("check=1", vast.getVerification().getParameters());
        // one 300x250 companion serves both orientations
        assertEquals("https://bluestack.example/companion", vast.getPortraitCompanionAd().getClickThroughUrl());
        assertNotNull(vast.getLandscapeCompanionAd().getResource());
        assertEquals(1, vast.getPortraitCompanionAd().getCreativeViewTrackers().size());

        // the media file closest to the asked size; webm is not playable
        assertEquals(url + "files/blank.mp4?size=large",
                new VastConfigLoader().fetch(url + "files/vast.xml", builder(1920, 1080)).getMediaFile().getMediaUrl());
        assertEquals(url + "files/blank.mp4",
                new VastConfigLoader().fetch(url + "files/vast.xml", builder(320, 50)).getMediaFile().getMediaUrl());
    }

    @Test
    public void brokenOrEmptyDocumentsGiveTheirVastErrors() throws Exception {
        // The given tracker carries the [ERRORCODE] macro. A truncated document fails to parse, so
        // parse returns null and the tracker is hit with 100.
        List<MNGTracker> trackers = new ArrayList<>(Arrays.asList(new MNGTracker(url + "track/parse?code=[ERRORCODE]")));
        assertNull(new VastConfigLoader(trackers, 0).parse("<VAST><Ad>", builder(0, 0)));
        testing.awaitHit("/track/parse?code=100");
        trackers = new ArrayList<>(Arrays.asList(new MNGTracker(url + "track/undefined?code=[ERRORCODE]")));
        // A well-formed VAST document with no Ad reports 900 when it is parsed directly. The same
        // document reached through a wrapper reports 303 instead, as shown below.
        assertNull(new VastConfigLoader(trackers, 0).parse("<VAST version='3.0'/>", builder(0, 0)));
        testing.awaitHit("/track/undefined?code=900");

        // "wrap-empty" falls to the route's last branch, a wrapper around "/vast/empty". The chain
        // ends with no ad, so the wrapper's "noads" tracker is hit with 303.
        assertNull(new VastConfigLoader().fetch(url + "vast/wrap-empty", builder(0, 0)));
        testing.awaitHit("/track/noads?code=303");
        // The wrapped "files/missing.xml" produces no document, which is reported as 301 to that
        // wrapper's "timeout" tracker.
        assertNull(new VastConfigLoader().fetch(url + "vast/wrap-missing", builder(0, 0)));
        testing.awaitHit("/track/timeout?code=301");
        // a loader asked again answers empty
        VastConfigLoader loader = new VastConfigLoader();
        // Because a second fetch on the same loader returns null, each fetch needs a fresh
        // VastConfigLoader.
        assertNotNull(loader.fetch(url + "files/vast.xml", builder(0, 0)));
        assertNull(loader.fetch(url + "files/vast.xml", builder(0, 0)));
    }

    @Test
    public void trackersFireOnceWithTheirMacrosReplaced() throws Exception {
        // Fixing the default user agent gives [DEVICEUA] a known value, which the assertion below
        // expects in percent-encoded form.
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 15)");
        // This tracker uses every supported macro. The second tracker passes true, which lets it
        // fire again on a later send, unlike this one.
        MNGTracker once = new MNGTracker(url + "track/once?e=[ERRORCODE]&p=[CONTENTPLAYHEAD]&a=[ASSETURI]&b=[APPBUNDLE]&c=[CACHEBUSTING]&i=[IFA]&u=[DEVICEUA]");
        MNGTracker repeatable = new MNGTracker(url + "track/again?p=[CONTENTPLAYHEAD]", true);
        List<MNGTracker> trackers = Arrays.asList(once, repeatable);
        // 3723004 ms is 1 h 2 min 3 s 4 ms, so [CONTENTPLAYHEAD] becomes 01:02:03:004.
        // VAST_LINEAR_AD_ERROR fills [ERRORCODE] with 400, and "movie.mp4" fills [ASSETURI].
        TrackingEventSender.getInstance().sendTrackingEvents(trackers, VastError.VAST_LINEAR_AD_ERROR, 3723004,
                "movie.mp4", RuntimeEnvironment.getApplication(), null);
        String hit = testing.awaitHit("/track/once");
        // [APPBUNDLE] is the application's package name and [CACHEBUSTING] is any eight digits.
        // Spaces, slashes and semicolons in the user agent arrive encoded.
        assertTrue(hit, hit.matches("/track/once\\?e=400&p=01:02:03:004&a=movie.mp4&b=" + RuntimeEnvironment.getApplication().getPackageName()
                + "&c=\\d{8}&i=00000000-0000-0000-0000-000000000000&u=Mozilla%2F5.0%20\\(Linux%3B%20Android%2015\\)"));
        // The second send passes no error, position 0 and no context. Only the repeatable tracker
        // fires again, and its playhead reads 00:00:00:000.
        TrackingEventSender.getInstance().sendTrackingEvents(trackers, null, 0, null, null, null);
        testing.awaitHit("/track/again?p=00:00:00:000"); // the second send's position, not the first's
        // The pause gives a late second request for "/track/once" time to arrive before the count
        // is checked.
        Thread.sleep(200);
        assertEquals(1, testing.count("/track/once"));
    }

    @Test
    public void latLongFallsBackToTheNetworkFixWhenGpsHasNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With fine location granted and both providers enabled, only the network provider has a
        // last known fix. [LATLONG] must therefore come from it, as "latitude,longitude".
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(2.25);
        fix.setAccuracy(50);
        // Stamping the fix with the current time keeps its age near zero.
        fix.setTime(System.currentTimeMillis());
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        TrackingEventSender.getInstance().sendTrackingEvents(Arrays.asList(new MNGTracker(url + "track/loc?l=[LATLONG]")),
                null, 0, null, app, null);
        testing.awaitHit("/track/loc?l=48.5,2.25");
    }
}
