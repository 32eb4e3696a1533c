/*
 * Builds one WebView search page per search URL and lets a ViewPager show them, with the matching
 * store name as title. Each page keeps its search URL and current key in its fragment arguments,
 * so a new key or a recreated page loads that key's results. reloadSearch reaches the live pages
 * because instantiateItem swaps restored fragments into the list.
 */
package raldevel.onlineshopping.all;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import util.AppConstants;

/** One page per store of AppConstants.COMP_TYPE, each showing that store's search for the key. */
public class SearchPagerAdapter extends FragmentPagerAdapter {
    private static final String[] STORES = {AppConstants.COMP_TYPE.AMAZON, AppConstants.COMP_TYPE.FLIP_KART, AppConstants.COMP_TYPE.SNAP_DEAL};
    /**
     * Matched by index with STORES: getCount and the titles use STORES while the pages come from
     * this array, so both must keep the same length and order.
     */
    private static final String[] SEARCH_URLS = {"https://www.amazon.in/s?k=", "https://www.flipkart.com/search?q=", "https://www.snapdeal.com/search?keyword="};

    private final List<SearchPage> pages = new ArrayList<>();

    public SearchPagerAdapter(FragmentManager fragmentManager, Context context, String key) {
        // Only the page on screen reaches the resumed state; the others stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        for (String searchUrl : SEARCH_URLS) {
            pages.add(SearchPage.newInstance(searchUrl, key));
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    /** Keeps the page the pager uses: after a recreation, the one the FragmentManager restored. */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        SearchPage page = (SearchPage) super.instantiateItem(container, position);
        pages.set(position, page);
        return page;
    }

    @Override
    public int getCount() {
        return STORES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return STORES[position];
    }

    public void reloadSearch(String key) {
        for (SearchPage page : pages) {
            page.search(key);
        }
    }

    public static class SearchPage extends Fragment {
        private WebView webView;

        static SearchPage newInstance(String searchUrl, String key) {
            SearchPage page = new SearchPage();
            Bundle args = new Bundle();
            args.putString("searchUrl", searchUrl);
            args.putString("key", key);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            webView = new WebView(inflater.getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            // Setting a WebViewClient makes links open inside this WebView instead of an outside
            // app.
            webView.setWebViewClient(new WebViewClient());
            search(requireArguments().getString("key"));
            return webView;
        }

        void search(String key) {
            // The key is stored first, so a page without a view yet loads this key when
            // onCreateView runs.
            requireArguments().putString("key", key);
            if (webView != null) {
                // The key is URL-encoded and appended to the search URL: "red shoes" becomes
                // red%20shoes.
                webView.loadUrl(requireArguments().getString("searchUrl") + Uri.encode(key));
            }
        }
    }
}
