/*
 * Plays a VAST ad end to end in companion.VideoAdView under Robolectric. show() requests
 * "perf_video" through PerfMediaTesting, gives the chosen media URL a 10-second duration in
 * ShadowMediaPlayer, and sets the new view as the activity's content. Each test then advances the
 * main looper with idle and checks three things: the tracker requests seen by the server, the
 * listener's ordered event list, and the event log of the newest OMID AdSession. OmidManager is
 * activated in setUp before any view is built.
 */
package com.soltebex.sdk.perf.companion;

import static com.soltebex.BluestackTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.madvertise.adsession.AdSession;
import com.soltebex.sdk.perf.PerfMediaTesting;
import com.soltebex.sdk.perf.omid.OmidManager;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.video.util.VideoPlayerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoAdViewTest {

    private PerfMediaTesting testing;
    private Activity activity;
    /**
     * Each listener callback appends its name here in call order, and the tests compare the list's
     * toString.
     */
    private final List<String> events = new ArrayList<>();
    private final VideoAdView.AdEventListener listener = new VideoAdView.AdEventListener() {
        public void onCompleted() { events.add("completed"); }
        public void onError(Exception e) { events.add("error"); }
        public void onClosed() { events.add("closed"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdShown() { events.add("shown"); }
    };

    @Before
    public void setUp() throws Exception {
        testing = new PerfMediaTesting();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OmidManager.getInstance().activate(activity.getApplicationContext());
    }

    @After
    public void tearDown() {
        testing.server.stop();
    }

    private VideoAdView show() throws Exception {
        MNGRequestAdResponse response = (MNGRequestAdResponse) PerfMediaTesting.run(new MNGRequestBuilder(activity, "perf_video", ""));
        // MediaInfo(10000, 0) gives a 10000 ms duration with no preparation delay. The quarter
        // points therefore fall at 2.5 s, 5 s and 7.5 s of played time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(response.getVastConfiguration().getMediaFile().getMediaUrl()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        VideoAdView view = new VideoAdView(activity, response, listener);
        activity.setContentView(view);
        return view;
    }

    /**
     * Reads the private mediaPlayer field of the VideoPlayerLayout at child 0 by reflection, so a
     * test can drive the shadow player's error listener. Renaming that field breaks this lookup.
     */
    private static MediaPlayer player(VideoAdView view) throws Exception {
        Field field = VideoPlayerLayout.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(view.getChildAt(0));
    }

    /**
     * Walks the view tree depth first and appends every CompanionWebView it meets, nested ones
     * included.
     */
    private static void companions(View view, List<CompanionWebView> found) {
        if (view instanceof CompanionWebView) {
            found.add((CompanionWebView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            companions(((ViewGroup) view).getChildAt(i), found);
        }
    }

    @Test
    public void playsTheVastAdWithItsTrackersAndOmidEvents() throws Exception {
        VideoAdView view = show();
        VideoPlayerLayout player = (VideoPlayerLayout) view.getChildAt(0);
        List<CompanionWebView> companions = new ArrayList<>();
        companions(view, companions);
        for (CompanionWebView companion : companions) {
            // Each companion's WebViewClient is told by hand that its page finished loading.
            shadowOf(companion).getWebViewClient().onPageFinished(companion, null);
        }
        idle(700);
        assertEquals("[shown]", events.toString());
        testing.awaitHit("/track/vast-impression");
        testing.awaitHit("/track/wrapper-impression");
        testing.awaitHit("/track/start");

        // After 3000 ms more, playback passes 2 s and 2.5 s, so the 2-second progress tracker and
        // firstQuartile both fire. The milliseconds of the playhead are left open in the match.
        idle(3000);
        assertTrue(testing.awaitHit("/track/progress2s?pos=00:00:02:").length() > 0);
        testing.awaitHit("/track/firstQuartile");

        ((ViewGroup) player).getChildAt(3).performClick();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://bluestack.example/landing", landing.getDataString());
        testing.awaitHit("/track/click?asset=" + testing.server.getUrl() + "files/blank.mp4");

        player.pause();
        testing.awaitHit("/track/pause");
        player.play();
        testing.awaitHit("/track/resume");

        // The remaining 8000 ms play past the 10-second end, so the last quartiles, both complete
        // trackers and onCompleted all follow.
        idle(8000);
        testing.awaitHit("/track/midpoint");
        testing.awaitHit("/track/thirdQuartile");
        testing.awaitHit("/track/complete");
        testing.awaitHit("/track/wrapper-complete");
        assertEquals("[shown, clicked, completed]", events.toString());
        // the end card shows the companion; a click on it opens its page and closes the ad
        testing.awaitHit("/track/companion-view");
        CompanionWebView companion = companions.get(0);
        // The touch is sent before the load. The URL given to shouldOverrideUrlLoading is not what
        // opens; the companion's own click-through does.
        companion.onTouchUp();
        shadowOf(companion).getWebViewClient().shouldOverrideUrlLoading(companion, "https://www.google.com/");
        assertEquals("https://bluestack.example/companion", shadowOf(activity).getNextStartedActivity().getDataString());
        testing.awaitHit("/track/companion-click");
        assertEquals("[shown, clicked, completed, closed]", events.toString());

        view.close();
        testing.awaitHit("/track/close");
        // The newest session belongs to this ad. volumeChange entries are stripped so the expected
        // list does not depend on how many volume changes were signalled.
        AdSession session = AdSession.getSessions().get(AdSession.getSessions().size() - 1);
        assertEquals("[sessionStart, loaded, bufferStart, start, playerStateChange:NORMAL, impression, firstQuartile,"
                + " adUserInteraction:CLICK, pause, resume, midpoint, thirdQuartile, complete, sessionFinish]",
                session.getEvents().toString().replace(", volumeChange", ""));
    }

    @Test
    public void theSoundButtonFiresItsTrackersAndAPausedVideoWaitsForTheWindowFocus() throws Exception {
        VideoAdView view = show();
        idle(700);
        VideoPlayerLayout player = (VideoPlayerLayout) view.getChildAt(0);
        // Child 5 of the player layout is a group whose first child is the sound button. Its
        // content description reads "Mute" once sound is on.
        View sound = ((ViewGroup) player.getChildAt(5)).getChildAt(0);
        sound.performClick(); // the ad starts muted
        testing.awaitHit("/track/unmute");
        assertEquals("Mute", sound.getContentDescription());
        sound.performClick();
        testing.awaitHit("/track/mute");

        player.pause();
        // After a manual pause, losing focus keeps the video paused and regaining focus resumes
        // it.
        view.onWindowFocusChanged(false);
        assertTrue(player.isPaused());
        view.onWindowFocusChanged(true);
        assertTrue(!player.isPaused());
    }

    @Test
    public void aMediaErrorFiresTheErrorTrackersWithItsCode() throws Exception {
        VideoAdView view = show();
        idle(100);
        // MEDIA_ERROR_UNKNOWN reaches both the inline and the wrapper error trackers as 400. The
        // inline tracker also carries a playhead close to zero.
        shadowOf(player(view)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        testing.awaitHit("/track/error?code=400&pos=00:00:00:");
        testing.awaitHit("/track/wrapper-error?code=400");
        assertEquals("[shown, error]", events.toString());
    }
}
