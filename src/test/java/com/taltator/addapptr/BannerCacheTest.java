/*
 * Checks BannerCache, which keeps preloaded banners for one placement. Each test builds a cache on
 * the rules read in setUp, advances the main looper and consumes banners. It also counts calls of
 * the delegate that reports the first loaded banner. Placement Cache is served by Ogury, while
 * Failing starts with a key that gets no fill.
 */
package com.taltator.addapptr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ogury.ed.OguryBannerAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerCacheTest {
    private int firstBannerLoaded;

    @Before
    public void setUp() throws Exception {
        // AATKit is set up by the app (MainApplication); the caches' placements get their networks here
        AATKit.readRules(new StringReader("Cache " + AATKitTest.OGURY + ":feed\nFailing " + AATKitTest.OGURY + "\n"));
        AATKit.onActivityResume(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private BannerCache cache(String placement, int size) {
        BannerCacheConfiguration configuration = new BannerCacheConfiguration(placement, size);
        // The delegate only counts. The tests expect one call per fill, plus a second one after a
        // refreshing request update.
        configuration.setDelegate(() -> firstBannerLoaded++);
        return new BannerCache(configuration);
    }

    private void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void fillsConsumesWithTheMinimumDelayRefreshesAndIsDestroyed() {
        BannerCache cache = cache("Cache", 2);
        idle(0);
        assertEquals(1, firstBannerLoaded);
        BannerPlacementLayout banner = cache.consume();
        assertTrue(banner.getChildAt(0) instanceof OguryBannerAdView);
        // Right after a consume, the plain consume returns null because of the cache's minimum
        // delay. consume(true) skips that delay and yields the second of the two banners, then
        // null once the cache is empty, until one second of looper time refills it.
        assertNull(cache.consume());
        assertNotNull(cache.consume(true));
        assertNull(cache.consume(true));
        idle(1);
        assertNotNull(cache.consume(true));

        // Changing the request configuration with refresh set reloads the cache, and the delegate
        // fires again.
        cache.updateRequestConfiguration(new BannerRequest(null), true);
        idle(1);
        assertEquals(2, firstBannerLoaded);
        assertNotNull(cache.consume(true));

        cache.destroy();
        idle(1);
        assertNull(cache.consume(true));
    }

    @Test
    public void retriesAfterAFailedRequest() throws Exception {
        BannerCache cache = cache("Failing", 1);
        idle(0);
        assertNull(cache.consume(true));
        AATKit.readRules(new StringReader("Failing " + AATKitTest.OGURY + ":feed\n"));
        // After a failed request the cache retries ten seconds later. At nine seconds it is still
        // empty; the tenth second brings the banner, now that the rules give Failing an ad unit.
        idle(9);
        assertNull(cache.consume(true));
        idle(1);
        assertNotNull(cache.consume(true));
        assertEquals(1, firstBannerLoaded);
    }
}
