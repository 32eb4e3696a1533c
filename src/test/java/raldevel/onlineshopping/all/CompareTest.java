package raldevel.onlineshopping.all;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import raldevel.onlineshopping.all.view.CompareActivity;

public class CompareTest extends AppTestBase {
    private SearchPagerAdapter pages;

    private String loaded(int page) {
        return shadowOf((WebView) pages.getItem(page).getView()).getLastLoadedUrl();
    }

    @Test
    public void eachStorePageSearchesTheKeyAndTypingReloadsThem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompareActivity.class).putExtra("key", "shoes");
        CompareActivity compare = Robolectric.buildActivity(CompareActivity.class, intent).setup().get();
        idle();
        TabLayout tabs = compare.findViewById(R.id.tablayot);
        assertEquals(3, tabs.getTabCount());
        assertEquals("flipkart", tabs.getTabAt(1).getText().toString());
        pages = (SearchPagerAdapter) ((ViewPager) compare.findViewById(R.id.viewpager)).getAdapter();
        assertEquals("https://www.amazon.in/s?k=shoes", loaded(0));
        assertEquals("https://www.snapdeal.com/search?keyword=shoes", loaded(2));

        EditText searchBox = compare.findViewById(R.id.searchBox);
        searchBox.setText("red phone");
        assertEquals("https://www.flipkart.com/search?q=red%20phone", loaded(1));
        assertEquals("https://www.snapdeal.com/search?keyword=red%20phone", loaded(2));
        searchBox.setText("");
        assertEquals("https://www.amazon.in/s?k=red%20phone", loaded(0));
    }
}
