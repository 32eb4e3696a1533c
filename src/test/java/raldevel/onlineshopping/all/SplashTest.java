package raldevel.onlineshopping.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import raldevel.onlineshopping.all.view.MainActivity;

public class SplashTest extends AppTestBase {

    @Test
    public void splashGoesHomeWhenAATKitHasNoAd() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(welcome.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithUrlOpensItInTheBrowserAfterSixSeconds() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("url", "https://example.com/sale");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        idleFor(6000);
        Intent started;
        do {
            started = nextStartedActivity();
        } while (!started.getComponent().getClassName().equals(webview.class.getName()));
        assertEquals("https://example.com/sale", started.getStringExtra("link"));
    }
}
