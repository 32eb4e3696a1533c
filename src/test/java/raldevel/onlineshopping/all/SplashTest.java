/*
 * Tests the MainActivity splash screen. With no ad to show, it starts welcome and finishes, and
 * its delayed task then starts nothing more. With a "url" extra, it opens that link in the webview
 * activity after six seconds. With the Bluestack dispatcher running, it first starts
 * SASInterstitialActivity and goes home only once the ad has closed and the splash resumes.
 * Started activities are taken one at a time through nextStartedActivity.
 */
package raldevel.onlineshopping.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.smartadserver.android.library.ui.SASInterstitialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import raldevel.onlineshopping.all.view.MainActivity;

public class SplashTest extends AppTestBase {

    @Test
    public void splashGoesHomeWhenAATKitHasNoAd() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(splash::isFinishing); // Bluestack, the splash's network, has no dispatcher here
        assertEquals(welcome.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        idleFor(6000); // the splash's delayed task opens nothing more
        assertNull(nextStartedActivity());
    }

    @Test
    public void splashWithUrlOpensItInTheBrowserAfterSixSeconds() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("url", "https://example.com/sale");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        idleFor(6000);
        Intent started;
        // Other activities may be started before the webview, so the loop skips them until the
        // intent for webview comes up.
        do {
            started = nextStartedActivity();
        } while (!started.getComponent().getClassName().equals(webview.class.getName()));
        assertEquals("https://example.com/sale", started.getStringExtra("link"));
    }

    @Test
    public void splashShowsTheBluestackAdAndGoesHomeAfterIt() throws Exception {
        startDispatcher("stubs/bluestack/dispatcher.json");
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        // peek does not consume the intent, so nextStartedActivity below still returns the ad.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent ad = nextStartedActivity();
        assertEquals(SASInterstitialActivity.class.getName(), ad.getComponent().getClassName());
        idleFor(6000); // the splash waits for the ad to close
        assertNull(nextStartedActivity());
        // While the ad is open the splash keeps running.
        assertFalse(splash.get().isFinishing());

        // Pausing the splash before the ad activity runs its lifecycle mirrors the ad covering the
        // splash on a device.
        splash.pause();
        Robolectric.buildActivity(SASInterstitialActivity.class, ad).setup().pause().stop().destroy();
        splash.resume(); // AATKit's resume after the ad: the splash goes home
        assertTrue(splash.get().isFinishing());
    }
}
