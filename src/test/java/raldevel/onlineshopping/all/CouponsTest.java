/*
 * Runs the coupon page of the welcome activity against an HTTP feed on 127.0.0.1. Each test points
 * RetrofitClientInstance.BASE_URL at that feed before the activity is built. The tests check that
 * the selectors load each category's coupons into the RecyclerView, and that a 500 or an
 * unreachable feed shows a toast and no rows. They also check that an answer arriving after the
 * activity is destroyed shows nothing, and that terms, the coupon dialog, copying and redeeming
 * work. The feed is stopped after each test.
 */
package raldevel.onlineshopping.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import couponfeed.CouponFeedServer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import raldevel.onlineshopping.all.Fragment.CouponFragment;
import raldevel.onlineshopping.all.network.RetrofitClientInstance;
import raldevel.onlineshopping.all.view.CouponDialog;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

/**
 * getChildAt only reaches rows that are laid out, so the screen must be tall enough for all of
 * them.
 */
@Config(qualifiers = "h1500dp") // room for every coupon of a category
public class CouponsTest extends AppTestBase {
    /**
     * Each test sets this, and stopFeed stops it after every test.
     */
    private HttpServer feed;
    private welcome home;
    private RecyclerView coupons;

    private void openCoupons(String couponsFile) throws Exception {
        // A file name with nothing behind it makes the feed answer 500, as
        // aFailedOrEmptyAnswerShowsAToast relies on.
        feed = CouponFeedServer.start(couponsFile);
        // This must be set before the activity is built so that its first coupon call goes to this
        // feed's own port.
        RetrofitClientInstance.BASE_URL = "http://127.0.0.1:" + feed.getAddress().getPort();
        home = Robolectric.buildActivity(welcome.class).setup().get();
        idle();
        // The coupon page is the third fragment the activity's manager holds, so this depends on
        // that order.
        View page = ((CouponFragment) home.getSupportFragmentManager().getFragments().get(2)).getView();
        coupons = page.findViewById(R.id.coupon_rv);
    }

    @After
    public void stopFeed() {
        feed.stop(0);
    }

    /**
     * Reads a row's label by child index, which matches the adapter position only while every row
     * is on screen.
     */
    private String label(int position) {
        return ((TextView) coupons.getChildAt(position).findViewById(R.id.label_text)).getText().toString();
    }

    @Test
    public void eachSelectorShowsTheCouponsOfItsCategory() throws Exception {
        openCoupons("stubs/coupons.json");
        // The answer comes in asynchronously, so the test waits for the default recharge
        // category's two rows.
        waitUntil(() -> coupons.getChildCount() == 2);
        assertEquals("Paytm", label(0));
        assertEquals("Freecharge", label(1));
        // The expiry date is shown as day, abbreviated month and year.
        assertEquals("31 Dec 2030", ((TextView) coupons.getChildAt(0).findViewById(R.id.expires_text)).getText().toString());
        ((View) coupons.getParent()).findViewById(R.id.travel_selector).performClick();
        // This also waits on the label, because a row count of 2 alone could still be the old
        // recharge rows.
        waitUntil(() -> coupons.getChildCount() == 2 && label(0).equals("MakeMyTrip"));
        ((View) coupons.getParent()).findViewById(R.id.fashion_selector).performClick();
        waitUntil(() -> label(0).equals("Myntra"));
        // For this row the terms toggle is GONE, unlike the first recharge row, which shows it.
        assertEquals(View.GONE, coupons.getChildAt(0).findViewById(R.id.view_tnc).getVisibility());
    }

    @Test
    public void aFailedOrEmptyAnswerShowsAToast() throws Exception {
        openCoupons("missing-coupons.json"); // the feed answers 500: no body
        // A 500 with no body gives exactly one toast.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(home.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // Port 1 has no listener, so the connection is refused and the call fails instead of
        // answering.
        RetrofitClientInstance.BASE_URL = "http://127.0.0.1:1"; // nothing listens: the call fails
        ((View) coupons.getParent()).findViewById(R.id.travel_selector).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        // A failed call adds no rows.
        assertEquals(0, coupons.getChildCount());
    }

    @Test
    public void anAnswerAfterLeavingTheScreenIsDropped() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        // Port 0 lets the system pick a free port. The handler waits on the latch, so no answer
        // can arrive before the activity is gone.
        feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feed.createContext("/", exchange -> { // answers 500 (no body) once the screen is gone
            try {
                left.await();
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        feed.start();
        RetrofitClientInstance.BASE_URL = "http://127.0.0.1:" + feed.getAddress().getPort();
        // The activity runs through its whole lifecycle to destroy while the request is still held
        // open.
        Robolectric.buildActivity(welcome.class).setup().pause().stop().destroy();
        left.countDown();
        // OkHttp's dispatcher is reached through Retrofit's call factory; the cast holds only for
        // a Retrofit built on an OkHttpClient.
        Dispatcher calls = ((OkHttpClient) RetrofitClientInstance.getRetrofitInstance().callFactory()).dispatcher();
        // Zero running calls means OkHttp has finished the exchange and handed the result to the
        // callback.
        waitUntil(() -> calls.runningCallsCount() == 0);
        idle(); // the answer's callback, on the main looper
        // The callback ran after destroy, yet no toast was shown, so the late answer was dropped.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void termsExpandAndTheCouponDialogCopiesAndRedeems() throws Exception {
        openCoupons("stubs/coupons.json");
        waitUntil(() -> coupons.getChildCount() == 2);
        View tnc = coupons.getChildAt(0).findViewById(R.id.view_tnc);
        assertEquals(View.VISIBLE, tnc.getVisibility());
        // The click expands the row's terms into a WebView loaded with HTML through
        // loadDataWithBaseURL.
        tnc.performClick();
        idle();
        // The row is looked up again by adapter position after idle, since expanding it can rebind
        // the row.
        WebView terms = coupons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tncWeb);
        assertEquals(View.VISIBLE, terms.getVisibility());
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("Valid once per user"));

        coupons.getChildAt(0).findViewById(R.id.show_coupon).performClick();
        idle();
        // The dialog is found under the empty tag, so it must be shown with that tag.
        CouponDialog dialog = (CouponDialog) home.getSupportFragmentManager().findFragmentByTag("");
        TextView code = dialog.getView().findViewById(R.id.coupon_text);
        assertEquals("PAYTM50", code.getText().toString());
        // A click on the code copies it to the clipboard and shows the coupon_copied toast.
        code.performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("PAYTM50", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(home.getString(R.string.coupon_copied), ShadowToast.getTextOfLatestToast());
        idle();
        dialog.getView().findViewById(R.id.redeem).performClick();
        // Redeem starts the in-app webview activity with the coupon's link in the "link" extra.
        Intent redeem = nextStartedActivity();
        assertEquals(webview.class.getName(), redeem.getComponent().getClassName());
        assertEquals("https://paytm.com/recharge", redeem.getStringExtra("link"));
    }
}
