/*
 * Covers video.VideoAdView, which plays a plain video answer, and MNGVideoPlayerActivity, a
 * full-screen player started with a VIDEO_URL extra. Durations are registered with
 * ShadowMediaPlayer, time is advanced with idle, and results are read from the listener's event
 * list, the started activities and the newest OMID session.
 */
package com.soltebex.sdk.perf.video;

import static com.soltebex.BluestackTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.iab.omid.library.madvertise.adsession.AdSession;
import com.soltebex.sdk.perf.PerfMediaTesting;
import com.soltebex.sdk.perf.omid.OmidManager;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.view.WebAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoAdViewTest {

    private PerfMediaTesting testing;
    private final List<String> events = new ArrayList<>();
    private final WebAdView.AdEventListener listener = new WebAdView.AdEventListener() {
        public void onAdLoaded() { events.add("loaded"); }
        // Errors are recorded by their message, so the list shows text such as "No Ad Response".
        public void onAdError(String msg) { events.add(msg); }
        public void onAdShown() { events.add("shown"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdClosed() { events.add("closed"); }
    };

    @Before
    public void setUp() throws Exception {
        testing = new PerfMediaTesting();
    }

    @After
    public void tearDown() {
        testing.server.stop();
    }

    @Test
    public void playsAPlainVideoAd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OmidManager.getInstance().activate(activity.getApplicationContext());
        MNGRequestAdResponse response = (MNGRequestAdResponse) PerfMediaTesting.run(new MNGRequestBuilder(activity, "perf_plainvideo", ""));
        // The video lasts 4000 ms, so idle(4500) below runs past its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(response.getContentUrl()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        VideoAdView view = new VideoAdView(activity, response, listener);
        activity.setContentView(view);
        idle(100);
        assertEquals("[shown, loaded]", events.toString());
        view.videoBufferStart(); // the player rebuffers: the ad was shown once

        ((ViewGroup) view.getChildAt(0)).getChildAt(3).performClick();
        assertEquals(response.getUrlClick(), shadowOf(activity).getNextStartedActivity().getDataString());
        idle(4500);
        // "closed" comes with no call from the test, so reaching the end of the video is what
        // closes the ad.
        assertEquals("[shown, loaded, clicked, closed]", events.toString());
        view.release();
        AdSession session = AdSession.getSessions().get(AdSession.getSessions().size() - 1);
        // containsAll is used because the test fixes neither the order nor the full set of session
        // events.
        assertTrue(session.getEvents().toString(), session.getEvents().containsAll(List.of(
                "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "adUserInteraction:CLICK", "sessionFinish")));

        events.clear();
        // A null response is reported through onAdError by the constructor.
        new VideoAdView(activity, null, listener);
        assertEquals("[No Ad Response]", events.toString());
    }

    /**
     * Returns the first VideoView found depth first, or null when the tree holds none.
     */
    private static VideoView videoViewIn(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            VideoView found = videoViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void fullScreenPlayerPlaysTheVideoAndClosesAtItsEnd() throws Exception {
        String url = testing.server.getUrl() + "files/blank.mp4";
        // A 2000 ms duration is registered for the URL passed in the VIDEO_URL extra.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra(MNGVideoPlayerActivity.VIDEO_URL, url);
        ActivityController<MNGVideoPlayerActivity> controller = Robolectric.buildActivity(MNGVideoPlayerActivity.class, intent).setup();
        VideoView video = videoViewIn(controller.get().findViewById(android.R.id.content));
        assertEquals(url, shadowOf(video).getVideoPath());
        assertTrue(!controller.get().isFinishing());
        // Calling the completion listener by hand finishes the activity.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(controller.get().isFinishing());

        // Started without the VIDEO_URL extra, the activity finishes right away.
        assertTrue(Robolectric.buildActivity(MNGVideoPlayerActivity.class).setup().get().isFinishing());
    }
}
