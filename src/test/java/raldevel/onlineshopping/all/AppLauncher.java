/*
 * Configures every server address before the first activity is built, then launches MainActivity
 * as the splash. If the splash opened an ad activity, that activity is closed before the launcher
 * follows the splash to welcome. Each home tab is visited in turn and its visible views are
 * printed as an indented tree. Finally back is pressed, and the exit dialog is printed together
 * with the class of the ad the exit banner holds. The system properties database, coupons and
 * dispatcher replace the default files.
 */
package raldevel.onlineshopping.all;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.FirebaseDatabase;
import com.soltebex.config.AdServerConfig;
import com.soltebex.standin.AdServerStandIn;
import com.sun.net.httpserver.HttpServer;
import com.taltator.addapptr.AATKit;

import couponfeed.CouponFeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import raldevel.onlineshopping.all.network.RetrofitClientInstance;
import raldevel.onlineshopping.all.view.MainActivity;

/**
 * Starts the app as its launcher does, with the stand-ins running, and prints what each home tab
 * shows; saves target/screen.png where Robolectric's native graphics run. Not a test: run it with
 * mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Ddatabase=FILE] [-Dcoupons=FILE] [-Ddispatcher=FILE]
 */
@RunWith(AppLauncher.Runner.class)
@Config(qualifiers = "w360dp-h740dp")
public class AppLauncher extends AppTestBase {

    /** Picks Robolectric's native graphics (for the PNG) where a native runtime for this machine is on the classpath. */
    public static class Runner extends RobolectricTestRunner {
        static {
            // Java reports amd64 where the resource path uses x86_64. NATIVE is chosen only if one
            // of the two runtime libraries is on the classpath for this architecture. The static
            // block runs when the runner class loads, before the runner is constructed.
            String dir = "native/linux/" + System.getProperty("os.arch").replace("amd64", "x86_64") + "/";
            ClassLoader loader = Runner.class.getClassLoader();
            if (loader.getResource(dir + "libandroid_runtime.so") != null || loader.getResource(dir + "librobolectric-nativeruntime.so") != null) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        // These values are set before the splash is built, so the app's requests go to these
        // servers. BASE_URL takes whatever port the feed server got.
        FirebaseDatabase.DATABASE_FILE = System.getProperty("database", FirebaseDatabase.DATABASE_FILE);
        HttpServer feed = CouponFeedServer.start(System.getProperty("coupons", "stubs/coupons.json"));
        startDispatcher(System.getProperty("dispatcher", "stubs/bluestack/dispatcher.json"));
        // The ad server URL is derived from the running dispatcher and the files under
        // stubs/adserver.
        AdServerConfig.adServerUrl = new AdServerStandIn(dispatcher, new File("stubs/adserver")).getAdServerUrl();
        RetrofitClientInstance.BASE_URL = "http://127.0.0.1:" + feed.getAddress().getPort();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class, launch).setup();
            // The 650 rounds advance the looper clock by 6.5 s (650 × 10 ms), while the 2 ms
            // sleeps give other threads about 1.3 s of real time to answer.
            for (int i = 0; i < 650; i++) { // past the 6 s splash, the ad networks answering meanwhile
                Thread.sleep(2);
                idleFor(10);
            }
            Intent next = nextStartedActivity();
            // If the splash started something other than welcome, the splash is paused and that
            // activity is run through its whole lifecycle to close it. Resuming the splash lets it
            // go on, and started intents are then taken until welcome's appears.
            if (!next.getComponent().getClassName().equals(welcome.class.getName())) {
                System.out.println("Splash showed its AATKit ad through Bluestack in " + next.getComponent().getShortClassName() + "; closing it");
                splash.pause();
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().pause().stop().destroy();
                splash.resume();
                while (!next.getComponent().getClassName().equals(welcome.class.getName())) {
                    next = nextStartedActivity();
                }
            }
            System.out.println("Splash started " + next.getComponent().getShortClassName());
            welcome home = Robolectric.buildActivity(welcome.class, next).setup().get();
            ViewPager pager = home.findViewById(R.id.home_pager);
            for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
                pager.setCurrentItem(tab, false);
                // 100 rounds of a 10 ms sleep plus a looper run give each tab about one second of
                // real time.
                for (int i = 0; i < 100; i++) { // the database and the coupon feed answer
                    Thread.sleep(10);
                    idle();
                }
                System.out.println("=== Home screen, tab \"" + pager.getAdapter().getPageTitle(tab) + "\" ===");
                print(home.getWindow().getDecorView(), "");
                // The PNG is saved only for the first tab and only in native graphics mode.
                if (tab == 0 && "NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                    savePng(home.getWindow().getDecorView());
                }
            }
            home.onBackPressed();
            // The exit banner's placement id comes from MainApplication. The loop ends as soon as
            // the view holds an ad, or after 100 rounds.
            ViewGroup exitBanner = (ViewGroup) AATKit.getPlacementView(((MainApplication) home.getApplication()).getExitBannerPlacementId());
            for (int i = 0; i < 100 && exitBanner.getChildCount() == 0; i++) { // its networks answer
                Thread.sleep(10);
                idle();
            }
            System.out.println("=== Back: exit dialog ===");
            // The exit dialog is looked up by its fragment tag exit.
            print(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("exit")).getView(), "");
            System.out.println("exit banner: " + (exitBanner.getChildCount() > 0 ? exitBanner.getChildAt(0).getClass().getSimpleName() : "none"));
        } finally {
            // The feed server stops even when a step throws; a delay of 0 means it does not wait
            // for open exchanges.
            feed.stop(0);
        }
    }

    private static void print(View view, String indent) {
        // A view that is hidden or has no on-screen area is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // A view without a positive id prints no name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof RecyclerView) {
            System.out.println(indent + "list " + id + ": " + ((RecyclerView) view).getAdapter().getItemCount() + " items");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty TextView shows its hint in brackets instead.
            System.out.println(indent + (text.length() > 0 ? text : "[" + ((TextView) view).getHint() + "]"));
        } else if (id != null && id.endsWith("container")) {
            System.out.println(indent + id + ":");
            indent += "  ";
        }
        // Every view group is descended, RecyclerViews included, so list rows print below their
        // item count.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void savePng(View screen) throws Exception {
        // The bitmap matches the view's laid-out size. PNG is lossless, so the quality of 100 has
        // no effect. The path is relative to the working directory.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
