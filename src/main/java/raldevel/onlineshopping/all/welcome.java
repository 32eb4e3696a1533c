/*
 * Sets up the home screen: three fragments in a ViewPager with tabs titled from the home_tabs
 * array, a search box that opens CompareActivity with the typed key, a native banner ad, and an
 * exit dialog on back whose second action calls finishAffinity. After recreation the dialog is
 * found again by its "exit" tag so that action can be reattached. onResume and onPause pass the
 * activity's resume and pause on to the ad library.
 */
package raldevel.onlineshopping.all;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.taltator.addapptr.AATKit;

import raldevel.onlineshopping.all.Fragment.CategoryFragment;
import raldevel.onlineshopping.all.Fragment.CouponFragment;
import raldevel.onlineshopping.all.Fragment.HomeFragment;
import raldevel.onlineshopping.all.view.CompareActivity;
import raldevel.onlineshopping.all.view.ExitDialougeV2;

import util.AppConstants;
import util.FbAdUtils;

/** The home screen: home, category and coupon tabs, a search box and the bottom native banner. */
public class welcome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Fragment[] pages = {HomeFragment.getInstance(this), CategoryFragment.getInstance(), CouponFragment.getInstance(getSupportFragmentManager())};
        String[] titles = getResources().getStringArray(R.array.home_tabs);
        ViewPager viewPager = findViewById(R.id.home_pager);
        // A limit of pages.length - 1 (2 here) keeps all three pages attached, so switching tabs
        // never destroys a page's view.
        viewPager.setOffscreenPageLimit(pages.length - 1);
        // With this behaviour only the selected page reaches RESUMED; the other pages stop at
        // STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when no fragment is already stored for the
                // position. After recreation the restored fragments are shown, not these new
                // instances.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // titles must have at least pages.length entries; a shorter array throws here.
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.home_tabs)).setupWithViewPager(viewPager);

        EditText searchBox = findViewById(R.id.search_box);
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            String key = v.getText().toString().trim();
            // Input that is blank after trimming is ignored; returning false leaves the editor
            // action to default handling.
            if (key.isEmpty()) {
                return false;
            }
            startActivity(new Intent(this, CompareActivity.class).putExtra("key", key));
            return true;
        });

        FbAdUtils.displayLoadedNativeBannerAd(this, AppConstants.AD_POS.HOME_BOTTOM_NATIVE_BANNER,
                findViewById(R.id.native_banner_ad), findViewById(R.id.native_banner_container));

        ExitDialougeV2 exit = (ExitDialougeV2) getSupportFragmentManager().findFragmentByTag("exit");
        if (exit != null) { // recreated with this screen (e.g. on rotation), without its actions
            exit.setActions(null, this::finishAffinity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AATKit.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        AATKit.onActivityPause(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // A new dialog is shown on each press, so back never closes the screen by itself.
        ExitDialougeV2.newInstance(null, this::finishAffinity).show(getSupportFragmentManager(), "exit");
    }
}
