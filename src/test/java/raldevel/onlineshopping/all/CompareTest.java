/*
 * Drives CompareActivity with a "key" extra and reads, through Robolectric's WebView shadow, the
 * URL each of the three store pages last loaded. It checks that each page searches its own store
 * for the key, that typing in the search box reloads the pages with the new text, and that
 * clearing the box leaves the last search shown. It also checks that after recreation the restored
 * pages still follow the box. Pages are found by the tags the pager gives its fragments, so the
 * check depends on that tag format.
 */
package raldevel.onlineshopping.all;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import raldevel.onlineshopping.all.view.CompareActivity;

public class CompareTest extends AppTestBase {
    private CompareActivity compare;

    /** The URL last loaded by the page the pager shows at that position. */
    private String loaded(int page) {
        // The tag is built as FragmentPagerAdapter names its fragments ("android:switcher:" +
        // pager id + ":" + position). A page the pager has not created gives null here, and
        // getView then throws.
        Fragment shown = compare.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        return shadowOf((WebView) shown.getView()).getLastLoadedUrl();
    }

    @Test
    public void eachStorePageSearchesTheKeyAndTypingReloadsThem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompareActivity.class).putExtra("key", "shoes");
        ActivityController<CompareActivity> controller = Robolectric.buildActivity(CompareActivity.class, intent).setup();
        compare = controller.get();
        idle();
        TabLayout tabs = compare.findViewById(R.id.tablayot);
        assertEquals(3, tabs.getTabCount());
        assertEquals("flipkart", tabs.getTabAt(1).getText().toString());
        // The key lands in each store's own query parameter: k for Amazon, keyword for Snapdeal.
        assertEquals("https://www.amazon.in/s?k=shoes", loaded(0));
        assertEquals("https://www.snapdeal.com/search?keyword=shoes", loaded(2));

        EditText searchBox = compare.findViewById(R.id.searchBox);
        searchBox.setText("red phone");
        // The space in "red phone" must come out as %20, not as a plus sign.
        assertEquals("https://www.flipkart.com/search?q=red%20phone", loaded(1));
        assertEquals("https://www.snapdeal.com/search?keyword=red%20phone", loaded(2));
        // An empty box must not reload a page: page 0 still shows the last typed search, not a
        // blank one and not the first key "shoes".
        searchBox.setText("");
        assertEquals("https://www.amazon.in/s?k=red%20phone", loaded(0));

        compare = controller.recreate().get(); // the phone turned: the pager shows the restored pages
        idle();
        ((EditText) compare.findViewById(R.id.searchBox)).setText("silk saree");
        // After recreation, typing must reach the restored fragments, not the ones the destroyed
        // activity held.
        assertEquals("https://www.amazon.in/s?k=silk%20saree", loaded(0));
        assertEquals("https://www.snapdeal.com/search?keyword=silk%20saree", loaded(2));
    }
}
