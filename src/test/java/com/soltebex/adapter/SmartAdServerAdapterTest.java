/*
 * Checks SmartAdServerAdapter's parameter validation and keyword handling under Robolectric,
 * through the boolean each create method returns. False means the request was refused and true
 * means it went ahead. Each adapter is built from a map of siteId, pageId and formatId, with a
 * main-looper handler and a preferred height of 50 dp.
 */
package com.soltebex.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartAdServerAdapterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private SmartAdServerAdapter adapter(String siteId, String pageId, String formatId) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("siteId", siteId);
        parameters.put("pageId", pageId);
        parameters.put("formatId", formatId);
        return new SmartAdServerAdapter(parameters, activity, new Handler(Looper.getMainLooper()), 50);
    }

    private static MNGPreference keyword(String keyword) {
        MNGPreference preference = new MNGPreference();
        preference.setKeyword(keyword);
        return preference;
    }

    @Test
    public void refusesInvalidIdsAndAMissingPreference() {
        MNGPreference preference = new MNGPreference();
        // An empty pageId, a null pageId, a non-numeric formatId and a non-numeric siteId are each
        // refused. The infeed pair shows that a null preference alone causes a refusal with
        // otherwise valid ids.
        assertFalse(adapter("1", "", "2").createBanner(MNGAdSize.MNG_BANNER, preference));
        assertFalse(adapter("1", null, "2").createInterstitial(preference, false));
        assertFalse(adapter("1", "p", "two").createNative(preference, false));
        assertFalse(adapter("site", "p", "2").createRewardedVideo(preference));
        assertFalse(adapter("1", "p", "2").createInfeed(new MAdvertiseInfeedFrame(300, 250), null));
        assertTrue(adapter("1", "p", "2").createInfeed(new MAdvertiseInfeedFrame(300, 250), preference));
    }

    @Test
    public void semanticKeywordBecomesTheContentUrl() {
        // The keyword is read as semicolon-separated key=value pairs, and the semantic pair's
        // value is taken as the content URL. When that value is not a URL ("story") the banner is
        // refused, while a keyword with no semantic pair is still accepted.
        assertTrue(adapter("1", "p", "2").createBanner(MNGAdSize.MNG_BANNER, keyword("a=b;semantic=https://news.example/story;c=d")));
        assertTrue(adapter("1", "p", "2").createInterstitial(keyword("semantic=https://news.example/story"), false));
        assertFalse(adapter("1", "p", "2").createBanner(MNGAdSize.MNG_BANNER, keyword("a=b;semantic=story;c=d")));
        assertTrue(adapter("1", "p", "2").createRewardedVideo(keyword("no content url")));
    }
}
