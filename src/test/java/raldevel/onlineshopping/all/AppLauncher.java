package raldevel.onlineshopping.all;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import couponfeed.CouponFeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.OutputStream;

import raldevel.onlineshopping.all.network.RetrofitClientInstance;
import raldevel.onlineshopping.all.view.MainActivity;

/**
 * Starts the app as its launcher does, with the stand-ins running, and prints what each home tab
 * shows; saves target/screen.png where Robolectric's native graphics run. Not a test: run it with
 * mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Ddatabase=FILE] [-Dcoupons=FILE]
 */
@RunWith(AppLauncher.Runner.class)
@Config(qualifiers = "w360dp-h740dp")
public class AppLauncher extends AppTestBase {

    /** Picks Robolectric's native graphics (for the PNG) where a native runtime for this machine is on the classpath. */
    public static class Runner extends RobolectricTestRunner {
        static {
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
        FirebaseDatabase.DATABASE_FILE = System.getProperty("database", FirebaseDatabase.DATABASE_FILE);
        HttpServer feed = CouponFeedServer.start(System.getProperty("coupons", "stubs/coupons.json"));
        RetrofitClientInstance.BASE_URL = "http://127.0.0.1:" + feed.getAddress().getPort();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Robolectric.buildActivity(MainActivity.class, launch).setup();
            idleFor(6500); // past the splash
            Intent next = nextStartedActivity();
            System.out.println("Splash started " + next.getComponent().getShortClassName());
            welcome home = Robolectric.buildActivity(welcome.class, next).setup().get();
            ViewPager pager = home.findViewById(R.id.home_pager);
            for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
                pager.setCurrentItem(tab, false);
                for (int i = 0; i < 100; i++) { // the database and the coupon feed answer
                    Thread.sleep(10);
                    idle();
                }
                System.out.println("=== Home screen, tab \"" + pager.getAdapter().getPageTitle(tab) + "\" ===");
                print(home.getWindow().getDecorView(), "");
                if (tab == 0 && "NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                    savePng(home.getWindow().getDecorView());
                }
            }
        } finally {
            feed.stop(0);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof RecyclerView) {
            System.out.println(indent + "list " + id + ": " + ((RecyclerView) view).getAdapter().getItemCount() + " items");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            System.out.println(indent + (text.length() > 0 ? text : "[" + ((TextView) view).getHint() + "]"));
        } else if (id != null && id.endsWith("container")) {
            System.out.println(indent + id + ":");
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void savePng(View screen) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
