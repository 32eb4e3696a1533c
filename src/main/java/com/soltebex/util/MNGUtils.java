package com.soltebex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.amazon.device.ads.DTBAdResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Helpers the adapters share. */
public class MNGUtils {

    /** The device's advertising id, or the all-zero id when the device gives none. */
    public static String getAdvertisingId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        return id != null ? id : "00000000-0000-0000-0000-000000000000";
    }

    /** Lays the view out at its own size and draws it into a bitmap. */
    public static Bitmap getBitmapFromView(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The number, or -1 when the text is none. */
    public static int stringToInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /** The number, or -1 when the text is none. */
    public static long stringToLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /** Whether the consent tool recorded the vendor (by name) as enabled. */
    public static boolean vendorEnabled(Context context, String vendor) {
        return context.getSharedPreferences(MNGUtilsCmp.CMP_PREFERENCES, Context.MODE_PRIVATE).getBoolean(vendor, false);
    }

    /** Now, as an ISO 8601 time stamp. */
    public static String getCurrentTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    /**
     * The header-bidding keywords for the ad server ("key=value" pairs joined by ';'): the auction's id ("bid_id"), then each
     * bid received: Amazon's targeting, Smart's CPM and currency, Criteo's price, slot key and bid id, Facebook's placements and
     * bidder token. A bidder without a bid adds nothing.
     */
    public static String getKeywords(DTBAdResponse amazonResponse, String smartCpm, String smartCurrency, String criteoPrice, String criteoKey,
                                     String bidId, String criteoBidId, String fbPlacementId, String fbNativeId, String fbExtraId) {
        StringBuilder keywords = new StringBuilder("bid_id=").append(bidId);
        if (amazonResponse != null && amazonResponse.getDefaultDisplayAdsRequestCustomParams() != null) {
            for (Map.Entry<String, List<String>> param : amazonResponse.getDefaultDisplayAdsRequestCustomParams().entrySet()) {
                appendKeyword(keywords, param.getKey(), String.join(",", param.getValue()));
            }
        }
        if (smartCpm != null) {
            appendKeyword(keywords, "smart_cpm", smartCpm);
            appendKeyword(keywords, "smart_currency", smartCurrency);
        }
        if (criteoKey != null) {
            appendKeyword(keywords, "criteo_price", criteoPrice);
            appendKeyword(keywords, "criteo_key", criteoKey);
            appendKeyword(keywords, "criteo_id", criteoBidId);
        }
        if (fbPlacementId != null || fbNativeId != null) {
            appendKeyword(keywords, "fb_placement", fbPlacementId);
            appendKeyword(keywords, "fb_native", fbNativeId);
            appendKeyword(keywords, "fb_token", fbExtraId);
        }
        return keywords.toString();
    }

    private static void appendKeyword(StringBuilder keywords, String key, String value) {
        if (value != null) {
            keywords.append(';').append(key).append('=').append(value);
        }
    }
}
