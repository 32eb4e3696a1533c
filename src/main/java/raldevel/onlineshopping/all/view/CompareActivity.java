/*
 * Runs a search screen. The query passed in the launching intent under "key" seeds a tabbed
 * ViewPager of search results and fills in the search box. A SearchPagerAdapter owns the tab
 * pages, and the TabLayout mirrors them. Each non-empty edit of the box passes the new text to
 * adapter.reloadSearch.
 */
package raldevel.onlineshopping.all.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import raldevel.onlineshopping.all.R;
import raldevel.onlineshopping.all.SearchPagerAdapter;

public class CompareActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    EditText editText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare);
        viewPager = findViewById(R.id.viewpager);

        String key = getIntent().getStringExtra("key");

        SearchPagerAdapter adapter = new SearchPagerAdapter(getSupportFragmentManager(),this,key);
        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive, so switching between nearby
        // tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);

        tabLayout = findViewById(R.id.tablayot);
        tabLayout.setupWithViewPager(viewPager);

        editText = findViewById(R.id.searchBox);
        editText.setText(key);

        VectorDrawableCompat drawable;
        drawable = VectorDrawableCompat.create(getResources(),R.drawable.ic_baseline_search_24,null);
        // Places the search icon at the start of the box, with no drawables on the other sides.
        editText.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An emptied box triggers no reload, so the pages keep showing results for the
                // last non-empty query.
                if (s.toString() != null && s.toString().length() > 0) {
                    adapter.reloadSearch(s.toString());
                }

            }
        });
    }
}
