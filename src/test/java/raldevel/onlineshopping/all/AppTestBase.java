package raldevel.onlineshopping.all;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;
import com.soltebex.config.AdServerConfig;
import com.soltebex.standin.BluestackStandInServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import raldevel.onlineshopping.all.network.RetrofitClientInstance;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** What the app tests share: the stand-ins' settings and running the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Set only by startDispatcher. It stays null in tests that start none.
     */
    BluestackStandInServer dispatcher;

    @Before
    public void setUpStandIns() throws Exception {
        // FAN can't load its dex on the JVM; keep it from posting a report of that to Facebook
        Field reported = Class.forName("com.facebook.ads.internal.dynamicloading.DexLoadErrorReporter")
                .getDeclaredField("sAlreadyReported");
        reported.setAccessible(true);
        ((AtomicBoolean) reported.get(null)).set(true);
        FirebaseDatabase.DATABASE_FILE = "stubs/database.json";
        RetrofitClientInstance.BASE_URL = "http://127.0.0.1:1"; // no coupon feed unless a test starts one
        AdServerConfig.dispatcherUrl = "http://127.0.0.1:1/"; // no Bluestack dispatcher unless a test starts one
        // Robolectric starts no content provider of the manifest by itself
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void runWhatIsLeft() {
        idle(); // e.g. ButterKnife's re-enabling of clicks, a static flag the next test needs
        if (dispatcher != null) {
            dispatcher.stop();
        }
    }

    /** Starts the Bluestack dispatcher stand-in on the given lists (the sample's: the Bluestack placements of the app's AATKit rules). */
    void startDispatcher(String lists) throws Exception {
        dispatcher = new BluestackStandInServer(new File(lists));
        // Replaces the port-1 default set up before each test.
        AdServerConfig.dispatcherUrl = dispatcher.getUrl();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (for answers that come from other threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 × 10 ms, about 5 s of real time. Then the assert fails if the condition still
        // doesn't hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static Intent nextStartedActivity() {
        // Each call takes the next started activity, so repeated calls walk through them in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
