/*
 * Checks small app rules on their own. Facebook Audience Network helpers hide their containers
 * when an ad cannot be shown. CommonUtil.getDateString formats an ISO date as day, short month and
 * year, and gives "Ongoing Offer" for an empty or null date. CouponFilter.getById maps selector
 * ids to categories and falls back to RECHARGE for an unknown id.
 */
package raldevel.onlineshopping.all;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.NativeAdLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import raldevel.onlineshopping.all.network.objects.CouponFilter;

import util.CommonUtil;
import util.FbAdUtils;

public class RulesTest extends AppTestBase {

    @Test
    public void facebookAdsHideTheirContainersOnError() {
        Context context = RuntimeEnvironment.getApplication();
        NativeAdLayout notPreloaded = new NativeAdLayout(context);
        // A placement with no preloaded ad hides the layout at once, without waiting for a load.
        FbAdUtils.displayLoadedNativeAd(context, notPreloaded, "NOT_PRELOADED");
        assertEquals(View.GONE, notPreloaded.getVisibility());
        LinearLayout banner = new LinearLayout(context), nativeBanner = new LinearLayout(context);
        FbAdUtils.loadFBBannerAd(context, "YOUR_PLACEMENT_ID", banner, AdSize.BANNER_HEIGHT_50);
        FbAdUtils.loadNativeBannerAd(context, new NativeAdLayout(context), "YOUR_PLACEMENT_ID", nativeBanner);
        idleFor(5000); // FAN fails to load its code on the JVM and reports an error
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, nativeBanner.getVisibility());
    }

    @Test
    public void expiryDatesShowAsDayMonthYearElseOngoingOffer() {
        // "2030-03-05" becomes "5 Mar 2030": the day loses its leading zero and the month is
        // abbreviated.
        assertEquals("5 Mar 2030", CommonUtil.getDateString("2030-03-05"));
        assertEquals("Ongoing Offer", CommonUtil.getDateString(""));
        assertEquals("Ongoing Offer", CommonUtil.getDateString(null));
    }

    @Test
    public void couponSelectorsMapToCategoriesWithRechargeAsDefault() {
        assertEquals("Travel", CouponFilter.getById(1).category);
        assertEquals("Fashion", CouponFilter.getById(2).category);
        // An id with no selector, such as -1, gives the RECHARGE constant itself.
        assertEquals(CouponFilter.RECHARGE, CouponFilter.getById(-1));
    }
}
