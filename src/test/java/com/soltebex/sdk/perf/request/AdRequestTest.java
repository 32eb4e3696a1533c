/*
 * Drives MNGRequestBuilder and MNGRequestAdResponse against the local server. It checks the query
 * parameters of buildUrl, the response or Exception returned by PerfMediaTesting.run, a Parcel
 * round trip, and fired impression and viewability trackers. failuresReachTheListener reassigns
 * the static AdServerConfig.adServerUrl to point later builds at different routes. It stops the
 * server only at the end, because every earlier request still needs it.
 */
package com.soltebex.sdk.perf.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.soltebex.config.AdServerConfig;
import com.soltebex.sdk.perf.PerfMediaTesting;
import com.soltebex.sdk.perf.util.AdType;
import com.soltebex.sdk.perf.util.ClickType;
import com.soltebex.standin.BluestackStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRequestTest {

    private PerfMediaTesting testing;

    @Before
    public void setUp() throws Exception {
        testing = new PerfMediaTesting();
    }

    @After
    public void tearDown() {
        testing.server.stop();
    }

    private MNGRequestBuilder builder(String slot) {
        // The keyword string holds an entry with no "=" between two valid ones, and "k2" must
        // still come through as its own query parameter.
        return new MNGRequestBuilder(RuntimeEnvironment.getApplication(), slot, "k1=v1;broken;k2=v2");
    }

    @Test
    public void buildsTheRequestRunsItAndParsesTheAnswer() throws Exception {
        MNGRequestBuilder builder = builder("perf_banner");
        builder.setAdSize(320, 50);
        Uri url = Uri.parse(builder.buildUrl());
        assertTrue(url.toString().startsWith(AdServerConfig.adServerUrl));
        assertEquals("perf_banner", url.getQueryParameter("s"));
        assertEquals("android_app_json", url.getQueryParameter("rt"));
        assertEquals("v2", url.getQueryParameter("k2"));
        assertEquals("320", url.getQueryParameter("w"));
        assertEquals("1", url.getQueryParameter("c_omsdk"));

        // run returns the parsed response on success and the Exception on failure, which is why
        // each call is cast.
        MNGRequestAdResponse response = (MNGRequestAdResponse) PerfMediaTesting.run(builder);
        assertEquals(AdType.IMAGE, response.getFormat());
        assertEquals(ClickType.EXTERNAL, response.getClickType());
        assertEquals(101, response.getAdId());
        assertTrue(response.getUrlImpressions()[0].endsWith("track/impression?ad=101&slot=perf_banner"));

        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        // Reading starts at the parcel's current position, which sits at the end after writing, so
        // it is rewound to 0 first.
        parcel.setDataPosition(0);
        MNGRequestAdResponse copy = MNGRequestAdResponse.CREATOR.createFromParcel(parcel);
        assertEquals(response.getContent(), copy.getContent());
        assertEquals(response.getUrlImpressions()[0], copy.getUrlImpressions()[0]);
        assertEquals(AdType.IMAGE, copy.getFormat());
        assertEquals(response.getWidth(), copy.getWidth());
        assertEquals("android_app_json", copy.getRequestBuilder().getResponseType());

        response.fireUrlImpressions();
        testing.awaitHit("/track/impression?ad=101&slot=perf_banner");
        response.fireViewabilityEvent(0.5f, 1200f);
        // 0.5f and 1200f appear as "0.5" and "1200.0", the float text forms.
        testing.awaitHit("/track/viewability?period=0.5&total=1200.0");
    }

    @Test
    public void vastAnswerLoadsItsConfigurationAndSkipOffset() throws Exception {
        MNGRequestAdResponse response = (MNGRequestAdResponse) PerfMediaTesting.run(builder("perf_video"));
        assertTrue(response.isPrerendered());
        assertEquals(AdType.VAST, response.getFormat());
        assertNotNull(response.getVastConfiguration().getMediaFile());
        // the VAST skip offset (5 s) comes before the answer's close delay (10 s)
        assertEquals(5000, response.getCloseAppearanceDelay());
        // "omscript" is fetched: its text is the OM script handed to OMID
        assertTrue(response.getOmidScript().contains("stand-in OM verification script"));
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        // An unknown slot comes back as the "No fill" error.
        assertEquals("No fill", ((Exception) PerfMediaTesting.run(builder("unknown_slot"))).getMessage());

        testing.server.route("/bad/", e -> BluestackStandInServer.answer(e, 200, "<html>not json</html>"));
        testing.server.route("/empty/", e -> BluestackStandInServer.answer(e, 200, ""));
        // A non-JSON body and an empty body are both reported as "Internal error".
        AdServerConfig.adServerUrl = testing.server.getUrl() + "bad/";
        assertEquals("Internal error", ((Exception) PerfMediaTesting.run(builder("perf_banner"))).getMessage());
        AdServerConfig.adServerUrl = testing.server.getUrl() + "empty/";
        assertEquals("Internal error", ((Exception) PerfMediaTesting.run(builder("perf_banner"))).getMessage());

        // a VAST answer whose wrapper leads to no ad: the wrapper's error tracker gets 303, the listener an error
        String url = testing.server.getUrl();
        // The chain is: "/novast/ad" returns JSON of format vast pointing at "novast/wrap", which
        // wraps "novast/empty", a VAST document with no Ad.
        testing.server.route("/novast/", e -> BluestackStandInServer.answer(e, 200, e.getRequestURI().getPath().endsWith("wrap")
                ? "<VAST><Ad><Wrapper><VASTAdTagURI>" + url + "novast/empty</VASTAdTagURI><Error>" + url
                        + "track/novast?code=[ERRORCODE]</Error></Wrapper></Ad></VAST>"
                : e.getRequestURI().getPath().endsWith("empty") ? "<VAST version='3.0'/>"
                : "{'format':'vast','contentUrl':'" + url + "novast/wrap'}"));
        AdServerConfig.adServerUrl = url + "novast/ad";
        assertEquals("Server error", ((Exception) PerfMediaTesting.run(builder("perf_video"))).getMessage());
        testing.awaitHit("/track/novast?code=303");

        testing.server.stop();
        // getUrl still gives the stopped server's address, but nothing answers there, so the
        // request fails as "Network error".
        AdServerConfig.adServerUrl = testing.server.getUrl();
        assertEquals("Network error", ((Exception) PerfMediaTesting.run(builder("perf_banner"))).getMessage());
    }
}
