/*
 * Tests the AdColony and Ogury banner adapters directly, along with OguryHelper's key parsing.
 * load attaches a listener that appends each callback to a string and runs the main looper. It
 * then clicks the banner view, if one was made, and runs the looper again. A served banner
 * therefore yields "loaded, paused", and a refused one yields "failed: " followed by the error. A
 * key is the network's app id or asset key, optionally followed by a colon and an ad unit or zone.
 */
package com.taltator.addapptr.ad.banners;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Pair;

import com.adcolony.sdk.AdColonyAdView;
import com.ogury.ed.OguryBannerAdView;
import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.networkhelpers.OguryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdaptersTest {
    // the networks take one asset key / app id per process: the app's own (assets/aatkit_rules.txt)
    private static final String OGURY = "OGY-5C2A1E7F3B90";
    /**
     * These are bare keys without network names, the form the adapters and OguryHelper take.
     */
    private static final String ADCOLONY = "app7f3c2a91d0e84b6c";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Loads the banner and returns what it told its listener. */
    private String load(BannerAd ad, String key, BannerSize size) {
        StringBuilder events = new StringBuilder();
        ad.setListener(new Ad.Listener() {
            public void onAdLoaded(Ad ad) {
                events.append("loaded");
            }

            public void onAdFailedToLoad(Ad ad, String error) {
                events.append("failed: ").append(error);
            }

            public void onPauseForAd(Ad ad) {
                events.append(", paused");
            }

            public void onUserEarnedIncentive(Ad ad, AATKitReward reward) {
                events.append(", incentive");
            }
        });
        ad.load(activity, key, size, null);
        // Runs what load posted to the main looper, so the listener has been told before the
        // result is read.
        shadowOf(getMainLooper()).idle();
        if (ad.getBannerView() != null) {
            // Only a loaded banner has a view to click, and the click is what adds ", paused".
            ad.getBannerView().performClick();
            shadowOf(getMainLooper()).idle();
        }
        return events.toString();
    }

    @Test
    public void adColonyBannerSizesKeyAndNoFill() {
        AdColonyBanner banner = new AdColonyBanner();
        assertEquals("loaded, paused", load(banner, ADCOLONY + ":vz1", BannerSize.Banner768x90));
        assertTrue(banner.getBannerView() instanceof AdColonyAdView);
        // 320x100 is refused as unsupported. A key with no colon is refused as malformed, and an
        // empty zone id gets no fill.
        assertEquals("failed: unsupported size", load(new AdColonyBanner(), ADCOLONY + ":vz1", BannerSize.Banner320x100));
        assertEquals("failed: AdColony key does not have the form appId:zoneId", load(new AdColonyBanner(), ADCOLONY, BannerSize.Banner320x53));
        assertEquals("failed: Request not filled", load(new AdColonyBanner(), ADCOLONY + ":", BannerSize.Banner320x53));
        // The process is already configured with the app's own app id, so a different one fails.
        assertEquals("failed: AdColony already configured with different appId.", load(new AdColonyBanner(), "other:vz1", BannerSize.Banner320x53));
    }

    @Test
    public void oguryBannerSizesKeyAndNoFill() {
        OguryBanner banner = new OguryBanner();
        assertEquals("loaded, paused", load(banner, OGURY + ":feed", BannerSize.Banner300x250));
        assertTrue(banner.getBannerView() instanceof OguryBannerAdView);
        banner.unload();
        // unload drops the banner view.
        assertNull(banner.getBannerView());
        // the adapter sets no Ogury size for other banner sizes: the service refuses the request
        assertEquals("failed: Banner size not set", load(new OguryBanner(), OGURY + ":feed", BannerSize.Banner468x60));
        // Without :feed the ad unit is null, and the request gets no fill.
        assertEquals("failed: No fill for ad unit null", load(new OguryBanner(), OGURY, BannerSize.Banner320x53));
        assertEquals("failed: Ogury already initialized with different asset key.", load(new OguryBanner(), "OGY-OTHER:feed", BannerSize.Banner320x53));
    }

    @Test
    public void oguryHelperKeyFormsAndThumbnailSize() throws Exception {
        // assertArguments parses a key and checks its format, ad unit and thumbnail size. A bare
        // asset key gives DEFAULT with no unit and no size.
        assertArguments(OguryHelper.Format.DEFAULT, null, null, OGURY);
        assertArguments(OguryHelper.Format.DEFAULT, "unit", null, OGURY + ":unit");
        // Both thumbnail and Thumbnail give THUMBNAIL. The unrecognised prefix Other gives DEFAULT
        // but still keeps its valid size.
        assertArguments(OguryHelper.Format.THUMBNAIL, "unit", null, "thumbnail:" + OGURY + ":unit");
        assertArguments(OguryHelper.Format.REWARDED, "unit", new Pair<>(180, 101), "RewardedVideo:" + OGURY + ":unit:180x101");
        assertArguments(OguryHelper.Format.DEFAULT, "unit", new Pair<>(101, 180), "Other:" + OGURY + ":unit:101x180");
        // both sides over 100 and one at least 180, else no size
        assertArguments(OguryHelper.Format.THUMBNAIL, "unit", null, "Thumbnail:" + OGURY + ":unit:179x179");
        assertArguments(OguryHelper.Format.THUMBNAIL, "unit", null, "Thumbnail:" + OGURY + ":unit:300x100");
        try {
            // A size part that is not two numbers joined by x throws with this message.
            OguryHelper.initAndParseKey(activity.getApplication(), "Thumbnail:" + OGURY + ":unit:big");
            fail();
        } catch (Exception e) {
            assertEquals("Exception when parsing thumbnail ad size", e.getMessage());
        }
    }

    private void assertArguments(OguryHelper.Format format, String adUnit, Pair<Integer, Integer> size, String key) throws Exception {
        OguryHelper.OguryArguments arguments = OguryHelper.initAndParseKey(activity.getApplication(), key);
        // The key is the assertion message, so a failure names its case.
        assertEquals(key, format, arguments.getFormat());
        assertEquals(key, adUnit, arguments.getAdUnitId());
        assertEquals(key, size, arguments.getThumbnailSize());
    }
}
