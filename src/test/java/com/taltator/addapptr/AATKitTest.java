/*
 * Exercises AATKit placements end to end under Robolectric. setUp registers a delegate that
 * records each callback as a string, reads placement rules from text and resumes an activity. Each
 * test then creates placements, starts or shows them, and moves the main looper clock forward so
 * loads and refreshes run. The assertions compare the whole recorded list, so the order of events
 * is part of what is checked. Placement ids follow creation order within a test, starting at 0.
 */
package com.taltator.addapptr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.adcolony.sdk.AdColonyAdView;
import com.ogury.ed.OguryBannerAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AATKitTest {
    // the networks take one asset key / app id per process: the app's own (assets/aatkit_rules.txt)
    static final String OGURY = "Ogury OGY-5C2A1E7F3B90";
    /**
     * Each constant is a network name followed by its key, which is the form a rules line takes
     * after the placement name.
     */
    static final String ADCOLONY = "AdColony app7f3c2a91d0e84b6c";

    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AATKit.init(RuntimeEnvironment.getApplication(), new AATKit.Delegate() {
            public void aatkitHaveAd(int id) {
                events.add("haveAd " + id);
            }

            public void aatkitNoAd(int id) {
                events.add("noAd " + id);
            }

            public void aatkitPauseForAd(int id) {
                events.add("pause " + id);
            }

            public void aatkitResumeAfterAd(int id) {
                events.add("resume " + id);
            }

            public void aatkitUserEarnedIncentive(int id, AATKitReward reward) {
                events.add("incentive " + id + " " + reward.getName() + " " + reward.getValue());
            }
        });
        // A rules line reads placement, network, key, and a placement with several lines tries
        // them in order. Fallback's bare Ogury key has no ad unit and gets no fill, so its
        // AdColony line serves. The test below expects None to end in noAd. Splash uses the test
        // network's interstitial.
        AATKit.readRules(new StringReader("Banner " + OGURY + ":feed\n"
                + "# the first network has no fill, the second serves\n"
                + "Fallback " + OGURY + "\nFallback " + ADCOLONY + ":vz1\n"
                + "None " + OGURY + "\nNone " + ADCOLONY + ":\nNone Nowhere key\n"
                + "Splash Test interstitial\n"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Placements load and refresh against this resumed activity; the first test checks that
        // pausing it stops the banner refresh.
        AATKit.onActivityResume(activity);
    }

    /**
     * Advances the main looper clock by the given seconds and runs every task due by then; idle(0)
     * runs only what is already due.
     */
    private void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void bannerIsServedByItsNetworkAndRefreshedWhileTheActivityIsResumed() {
        int id = AATKit.createPlacement("Banner", PlacementSize.Banner320x53);
        AATKit.startPlacementAutoReload(id);
        idle(0);
        ViewGroup view = (ViewGroup) AATKit.getPlacementView(id);
        assertTrue(view.getChildAt(0) instanceof OguryBannerAdView);
        // Clicking the ad reports pause. The next resume reports resume and, per the expected
        // list, loads the banner again, which is the second haveAd.
        view.getChildAt(0).performClick();
        idle(0);
        AATKit.onActivityResume(activity);
        idle(0);
        assertEquals(Arrays.asList("haveAd 0", "pause 0", "resume 0", "haveAd 0"), events);

        // Thirty seconds later one refresh has added the fifth event. The view still holds a
        // single child, so a refresh replaces the ad rather than stacking it.
        idle(30);
        assertEquals(5, events.size());
        assertEquals(1, view.getChildCount());
        // While the activity is paused, ninety seconds bring no further event.
        AATKit.onActivityPause(activity);
        idle(90);
        assertEquals(5, events.size());
    }

    @Test
    public void requestFallsToTheNextNetworkAndEndsInNoAdWhenNoneIsLeft() {
        int fallback = AATKit.createPlacement("Fallback", PlacementSize.Banner320x53);
        int none = AATKit.createPlacement("None", PlacementSize.Banner320x53);
        int unknown = AATKit.createPlacement("Unknown", PlacementSize.Banner320x53);
        AATKit.startPlacementAutoReload(fallback);
        AATKit.startPlacementAutoReload(none);
        AATKit.startPlacementAutoReload(unknown);
        idle(0);
        // The ids are 0 for fallback, 1 for none and 2 for unknown. Unknown has no rules and
        // reports noAd first. Fallback is then served by AdColony after Ogury's no fill, and None
        // runs out of networks.
        assertEquals(Arrays.asList("noAd 2", "haveAd 0", "noAd 1"), events);
        assertTrue(((ViewGroup) AATKit.getPlacementView(fallback)).getChildAt(0) instanceof AdColonyAdView);
        // A placement that ended in noAd keeps an empty view.
        assertEquals(0, ((ViewGroup) AATKit.getPlacementView(none)).getChildCount());
    }

    @Test
    public void fullscreenShowPausesForTheAdAndResumesAfterIt() {
        int id = AATKit.createPlacement("Splash", PlacementSize.Fullscreen);
        // Showing before any load fails. After the load, the first show succeeds and a second
        // fails because the ad was used up.
        assertFalse(AATKit.showPlacement(id));
        AATKit.startPlacementAutoReload(id);
        idle(0);
        assertTrue(AATKit.showPlacement(id));
        assertFalse(AATKit.showPlacement(id));
        idle(0);
        // The test network's show reports pause and a reward of coins 5. Resume comes only after
        // the activity is paused and resumed, and that also loads a new ad.
        assertEquals(Arrays.asList("haveAd 0", "pause 0", "incentive 0 coins 5"), events);

        AATKit.onActivityPause(activity);
        AATKit.onActivityResume(activity);
        idle(0);
        assertEquals(Arrays.asList("haveAd 0", "pause 0", "incentive 0 coins 5", "resume 0", "haveAd 0"), events);
    }
}
