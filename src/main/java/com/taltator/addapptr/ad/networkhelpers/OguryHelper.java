/*
 * Parses colon-separated Ogury ad keys and starts the Ogury SDK once per process. initAndParseKey
 * splits the key into format, asset key, ad unit id and an optional thumbnail size. It then starts
 * the SDK through initOgurySDK with the asset key and returns the remaining values in an
 * OguryArguments holder. The asset key from the first start is kept, and later keys must match it.
 */
package com.taltator.addapptr.ad.networkhelpers;

import android.app.Application;
import android.util.Log;
import android.util.Pair;

import com.taltator.addapptr.module.Logger;
import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;

public class OguryHelper {

    private static final String THUMBNAIL_TAG = "Thumbnail";
    private static final String REWARDED_VIDEO_TAG = "RewardedVideo";

    /**
     * Asset key passed to the first start call; null until then.
     */
    private static String assetKeyInUse;

    /**
     * Immutable parse result. The ad unit id is null for a one-part key, and the thumbnail size is
     * null unless a valid fourth part was given.
     */
    public static class OguryArguments {
        private final Format format;
        private final String adUnitId;
        private final Pair<Integer, Integer> thumbnailSize;

        public OguryArguments(Format format, String adUnitId, Pair<Integer, Integer> thumbnailSize) {
            this.format = format;
            this.adUnitId = adUnitId;
            this.thumbnailSize = thumbnailSize;
        }

        public Format getFormat() {
            return format;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public Pair<Integer, Integer> getThumbnailSize() {
            return thumbnailSize;
        }
    }

    public static synchronized OguryArguments initAndParseKey(Application app, String adId) throws Exception {
        Format requestedFormat = Format.DEFAULT;
        String assetKey, adUnitId = null;
        Pair<Integer, Integer> thumbnailSize = null;

        String[] idParts = adId.split(":");

        // Layouts by part count: four or more give format, asset key, ad unit and size, e.g.
        // "Thumbnail:key1:unit1:180x120". Three parts drop the size, two are asset key and ad unit
        // with the default format, and one is the asset key alone.
        if (idParts.length >= 4) {
            requestedFormat = getFormat(idParts[0]);
            assetKey = idParts[1];
            adUnitId = idParts[2];
            thumbnailSize = getThumbnailSize(idParts[3]);
        } else if (idParts.length >= 3){
            requestedFormat = getFormat(idParts[0]);
            assetKey = idParts[1];
            adUnitId = idParts[2];
        } else if (idParts.length >= 2){
            assetKey = idParts[0];
            adUnitId = idParts[1];
        } else {
            assetKey = idParts[0];
            // and we stick with Format.DEFAULT, adUnitId = null
        }

        // The SDK is started only after parsing, so a malformed thumbnail size throws before any
        // start.
        initOgurySDK(app, assetKey);

        return new OguryArguments(requestedFormat, adUnitId, thumbnailSize);
    }

    private static Pair<Integer, Integer> getThumbnailSize(String size) throws Exception {
        try {
            String[] sizes = size.split("x");
            int width = Integer.parseInt(sizes[0]);
            int height = Integer.parseInt(sizes[1]);
            // if both sides are > 100 and at least one is >= 180 then it's a correct value
            if (width > 100 && height > 100 && (width >= 180 || height >= 180)) {
                return new Pair<>(width, height);
            } else {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(OguryHelper.class, "Parsed thumbnail size: " + width + "x" + height + " does not satisfy Ogury requirements");
                }
                return null;
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(OguryHelper.class, "Exception when parsing Ogury thumbnail size: " + e.getMessage());
            }
            throw new Exception("Exception when parsing thumbnail ad size");
        }
    }

    public static synchronized void initOgurySDK(Application app, String assetKey) throws Exception {
        // Repeating the same key is a no-op; a different key throws without restarting the SDK.
        if (assetKeyInUse != null && !assetKeyInUse.equals(assetKey)) {
            throw new Exception("Ogury already initialized with different asset key.");
        }
        if (assetKeyInUse == null) {
            assetKeyInUse = assetKey;
            OguryConfiguration.Builder configBuilder = new OguryConfiguration.Builder(app,assetKey);
            Ogury.start(configBuilder.build());
        }
    }

    public static enum Format {
        DEFAULT, REWARDED, THUMBNAIL
    }

    /**
     * Tags are compared case-insensitively, and anything unrecognised falls back to DEFAULT.
     */
    private static Format getFormat(String format) {
        if (format.equalsIgnoreCase(THUMBNAIL_TAG)) {
            return Format.THUMBNAIL;
        } else if (format.equalsIgnoreCase(REWARDED_VIDEO_TAG)) {
            return Format.REWARDED;
        } else {
            return Format.DEFAULT;
        }
    }
}
