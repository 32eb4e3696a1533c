/*
 * Holds one ad server response as a mutable object: setters fill it field by field, and many of
 * them normalize their input, turning JSON arrays into string arrays, seconds into milliseconds
 * and color strings into color ints. The macro-filling setters use adId, urlClick and placementId
 * as they stand at call time, so those must be set first. The tracking methods ping impression,
 * click and viewability URLs through MNGUtils2, and the impression and click lists are emptied
 * after firing so each URL is pinged once. The object travels as a Parcelable: the Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and nullable enums
 * travel as their ordinal or -1.
 */
package com.soltebex.sdk.perf.request;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.appsfire.d.LayoutConstants;
import com.soltebex.sdk.appsfire.g.ImageHelper;
import com.soltebex.sdk.appsfire.f.LanguageStrings;
import com.soltebex.sdk.perf.bidding.BluestackBiddingResponse;
import com.soltebex.sdk.perf.util.AdPosition;
import com.soltebex.sdk.perf.util.AdType;
import com.soltebex.sdk.perf.util.ClickType;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.sdk.perf.util.ResponseType;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.perf.video.util.MNGVideoSettings;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.MAdvertiseViewabilitySettings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Ad Response informations
 *
 */

public class MNGRequestAdResponse implements Parcelable {

    /**
     * Empty until setContentUrl stores a macro-filled copy of the given URL.
     */
    private String contentUrl = "";
    /**
     * ARGB color int produced by setBackground; 0 is both the default and the fallback when
     * parsing fails.
     */
    private int background = 0;
    private String template = "";
    private String content = "";
    private int adId = 0;
    private int autoclose = 0;
    /**
     * Kept in milliseconds, because setRefresh multiplies the given seconds by 1000.
     */
    private int refresh = 0;
    private String urlClick;
    private AdType format;
    private ClickType clickType;
    /**
     * Given to the first constructor and carried through parcelling as a nested Parcelable.
     */
    private MNGRequestBuilder requestBuilder;
    private ResponseType type;
    /**
     * Read by setContent: when true, the content is stored without macro substitution, so it must
     * be set before setContent is called.
     */
    private boolean prerendered = false;
    private boolean showCloseButton = false;
    /**
     * Stored exactly as passed, with no seconds-to-milliseconds conversion, unlike duration and
     * closeAppearanceDelay.
     */
    private int maxViewabilityTime = 0;


    public AdPosition getClosePosition() {
        return closePosition;
    }

    /**
     * Starts at TOPRIGHT, but becomes null after a parcel round trip if it was null when written.
     */
    private AdPosition closePosition = AdPosition.TOPRIGHT;

    public int getCloseAppearanceDelay() {
        return closeAppearanceDelay;
    }

    /**
     * Milliseconds; remains 0 until setCloseAppearanceDelay receives a positive number of seconds.
     */
    private int closeAppearanceDelay;


    /**
     * Milliseconds, derived by setDuration from a positive number of seconds.
     */
    private int duration ;
    private boolean mraid;
    private String title;
    private String description;
    private String category;
    private String price;
    private String ctaText;
    private String iconUrl;
    /**
     * Null until its setter runs; the setter then always stores an array, which is empty for null
     * input.
     */
    private String[] screenshotUrls;
    private int ratingCount;
    private double averageUserRating;
    private String[] videoUrls;
    private String adChoiceImageUrl;
    private String adChoiceUrl;
    private String placementId = "";
    private int autoplay;
    /**
     * Ping URL holding a period placeholder and a total-period placeholder; while it is null,
     * fireViewabilityEvent does nothing.
     */
    private String viewabilityTemplate;
    private AdPosition adChoicePosition = AdPosition.TOPRIGHT;

    public int getMaxViewabilityTime() {
        return maxViewabilityTime;
    }

    /**
     * Already macro-filled when stored, and replaced by an empty array once fireUrlImpressions has
     * pinged it.
     */
    private String[] urlImpressions;
    private String[] scriptImpressions;
    private String[] clickTrackers;
    private MAdvertiseViewabilitySettings viewabilitySettings;
    private MNGVastConfiguration vastConfiguration;
    private MNGVideoSettings videoSettings;

    private int width;
    private int height;
    private String baseUrl;
    private String closeImageUrl;
    private String[] vastUrls;

    private String omidScriptUrl;
    private String omidVendorKey;
    private String omidVerificationParameters;
    private String omidVerificationScriptUrl;
    /**
     * Stored as given, with none of the macro handling that setContent applies to content.
     */
    private String resolvedContent;
    private String omidScript;

    private BluestackBiddingResponse biddingResponse;

    public String getOmidVendorKey() {
        return omidVendorKey;
    }

    public String getOmidVerificationParameters() {
        return omidVerificationParameters;
    }

    public String getOmidVerificationScriptUrl() {
        return omidVerificationScriptUrl;
    }

    public String getOmidScript() {
        return omidScript;
    }

    public String getOmidScriptUrl() {
        return omidScriptUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getPrice() {
        return price;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getRefresh() {
        return refresh;
    }

    public MNGRequestBuilder getRequestBuilder() {
        return requestBuilder;
    }

    /**
     * Returns the stored array itself, not a copy, as the other array getters here do, so a
     * caller's writes show up in this object.
     */
    public String[] getScreenshotUrls() {
        return screenshotUrls;
    }

    public String[] getScriptImpressions() {
        return scriptImpressions;
    }

    public String getTemplate() {
        return template;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlClick() {
        return urlClick;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public MNGVastConfiguration getVastConfiguration() {
        return vastConfiguration;
    }

    public String[] getVastUrls() {
        return vastUrls;
    }

    public MNGVideoSettings getVideoSettings() {
        return videoSettings;
    }

    public String[] getVideoUrls() {
        return videoUrls;
    }

    public MAdvertiseViewabilitySettings getViewabilitySettings() {
        return viewabilitySettings;
    }

    /**
     * True only when setVastUrls received a non-empty array; it is false both before any call and
     * after a null or empty one.
     */
    public boolean hasVastUrls() {
        return (vastUrls != null) && (vastUrls.length != 0);
    }

    public boolean isMraid() {
        return mraid;
    }

    /**
     * Pings every stored URL asynchronously and then swaps in an empty array, so a second call
     * pings nothing until setUrlImpressions refills the list. For example, two URLs give two pings
     * on the first call and none on the next. It shares this object's monitor with
     * fireClickTrackers and fireViewabilityEvent.
     */
    public synchronized void fireUrlImpressions() {
        for (int i = 0; i < getUrlImpressions().length; i++) {
            MNGUtils2.pingUrlAsync(getUrlImpressions()[i]);
        }
        urlImpressions = new String[]{};
    }

    /** A winning bid's ad loaded in place of this response's own: its impression trackers are told. */
    public void notifyAdLoaded() {
        fireUrlImpressions();
    }

    public void setBiddingResponse(BluestackBiddingResponse bluestackBiddingResponse) {
        this.biddingResponse = bluestackBiddingResponse;
    }

    /**
     * The only fields filled here are requestBuilder and the declared defaults; the setters supply
     * everything else.
     */
    public MNGRequestAdResponse(MNGRequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }
    /**
     * Copies each element as a string, with "" as the fallback, so the result has the JSON array's
     * length; unlike impression URLs, no macros are substituted.
     */
    public void setClickTrackers(JSONArray clickTrackerNames) {

        if(clickTrackerNames == null) {
            this.clickTrackers = new String[]{};
        }else{
            this.clickTrackers = new String[clickTrackerNames.length()];
            for (int i = 0; i < clickTrackerNames.length(); i++) {
                String rule = clickTrackerNames.optString(i, "");
                this.clickTrackers[i] = rule;
            }
        }


    }

    /**
     * Fills macros in each URL with the current adId, urlClick and placementId plus the passed
     * builder. If adId is still 0 at this point, the ad id macro receives 0, so the setters for
     * those fields must run first.
     */
    public void setUrlImpressions(JSONArray urlImpressionName, MNGRequestBuilder requestBuilder) {
        if(urlImpressionName == null) {
            this.urlImpressions = new String[]{};
        }else{
            this.urlImpressions = new String[urlImpressionName.length()];
            for (int i = 0; i < urlImpressionName.length(); i++) {
                String rule = urlImpressionName.optString(i, "");
                this.urlImpressions[i] = MNGUtils2.replaceMacros(rule, adId, urlClick, requestBuilder, placementId);
            }
        }



    }

    public void setViewabilitySettings(MAdvertiseViewabilitySettings viewabilitySettings) {
        this.viewabilitySettings = viewabilitySettings;
    }

    public void setVastConfiguration(MNGVastConfiguration vastConfiguration) {
        this.vastConfiguration = vastConfiguration;
    }

    public void setVideoSettings(MNGVideoSettings videoSettings) {
        this.videoSettings = videoSettings;
    }

    public void setAdChoiceImageUrl(String adChoiceImageUrl) {
        this.adChoiceImageUrl = adChoiceImageUrl;
    }
    /**
     * The prerendered flag decides the path: prerendered markup is kept verbatim, and any other
     * markup has its macros filled from the current adId, urlClick and placementId.
     */
    public void setContent(String content, MNGRequestBuilder requestBuilder) {
        String newContent = content;

        if (!isPrerendered()) {
            newContent = MNGUtils2.replaceMacros(newContent, adId, urlClick, requestBuilder, placementId);
        }
        this.content = newContent;
    }
    public void setMraid(boolean isMraid) {
        this.mraid = isMraid;
    }
    public void setClickType(ClickType clickType) {
        this.clickType = clickType;
    }
    public void setAdChoicePosition(AdPosition adChoicePosition) {
        this.adChoicePosition = adChoicePosition;
    }
    public void setAverageUserRating(double averageUserRating) {
        this.averageUserRating = averageUserRating;
    }
    public void setFormat(AdType format) {
        this.format = format;
    }
    /**
     * Fills both placeholders with String.valueOf of the floats and pings the result; for example,
     * 2.5f and 10.0f become "2.5" and "10.0". Unlike the impression and click lists, nothing is
     * cleared, so every call sends another ping.
     */
    public synchronized void fireViewabilityEvent(float viewability, float totalTime) {
        if (viewabilityTemplate == null) {
            return;
        }

        String viewabilityUrl = viewabilityTemplate.replace("soltebex:viewabilityperiod", String.valueOf(viewability)).replace("soltebex:viewabilitytotalperiod", String.valueOf(totalTime));
        MNGUtils2.pingUrlAsync(viewabilityUrl);
    }
    public void setType(ResponseType type) {
        this.type = type;
    }
    public void setAdId(int adId) {
        this.adId = adId;
    }
    public int getAdId() {
        return adId;
    }
    /**
     * Returns at once for a null list and does nothing for an empty one; otherwise it pings each
     * tracker asynchronously.
     */
    public synchronized void fireClickTrackers(){
        if(this.getClickTrackers() == null){
            return;
        }
        if(getClickTrackers().length != 0){
            try {
                for (int i = 0; i < getClickTrackers().length; i++) {
                    MNGUtils2.pingUrlAsync(getClickTrackers()[i]);
                }
                // The list is cleared only after the loop finishes, so if an exception is
                // swallowed below, the list stays filled and a later call pings it again.
                clickTrackers = new String[]{};
            }catch (Exception e){

            }
        }
    }

    public void setAutoclose(int autoclose) {
        this.autoclose = autoclose;
    }

    public void setClosePosition(AdPosition position){
        closePosition = position;
    }

    public void setAdChoiceUrl(String url) {
        adChoiceUrl = url;
    }
    /**
     * Unlike setContent, this method substitutes macros whatever the prerendered flag says.
     */
    public void setContentUrl(String contentUrl, MNGRequestBuilder requestBuilder) {
        this.contentUrl = MNGUtils2.replaceMacros(contentUrl, adId, urlClick, requestBuilder, placementId);
    }
    public void setPrerendered(boolean prerendered) {
        this.prerendered = prerendered;
    }
    public boolean isPrerendered() {
        return this.prerendered;
    }
    /**
     * Element-wise copy with "" as the fallback; null input gives an empty array, so
     * getScreenshotUrls is non-null after this call.
     */
    public void setScreenshotUrls(JSONArray screenshotNames) {
        if (screenshotNames != null) {
            this.screenshotUrls = new String[screenshotNames.length()];
            for (int i = 0; i < screenshotNames.length(); i++) {
                String rule = screenshotNames.optString(i, "");
                this.screenshotUrls[i] = rule;
            }
        } else {
            this.screenshotUrls = new String[]{};
        }
    }

    public boolean hasVideoUrls() {
        return (this.videoUrls != null) && (this.videoUrls.length != 0);
    }

    public String getAdChoiceImageUrl(){
        return this.adChoiceImageUrl;
    }

    public void setAutoplay(int autoplay) {
        this.autoplay = autoplay;
    }
    /**
     * Null or blank input leaves the current color untouched. A missing "#" is added before
     * parsing, so "FF0000" becomes "#FF0000" and parses to opaque red, while "red" becomes "#red"
     * and fails.
     */
    public void setBackground(String color) {
        if (color != null && !color.trim().isEmpty()) {
            String colorValue =  color.startsWith("#") ? color : "#".concat(color);

            try {
                this.background = Color.parseColor(colorValue);
            } catch (IllegalArgumentException ex) {
                // An unparseable color resets the background to 0 rather than keeping an earlier
                // value.
                this.background = 0;
            }
        }

    }
    /**
     * Macros are filled with the field's value before this assignment as the click argument,
     * together with the current adId and placementId.
     */
    public void setUrlClick(String clickUrl, MNGRequestBuilder requestBuilder) {

        urlClick = MNGUtils2.replaceMacros(clickUrl, adId, urlClick, requestBuilder, placementId);
    }
    public void setScriptImpressions(JSONArray scriptImpressionName) {
        if(scriptImpressionName == null) {
            this.scriptImpressions = new String[]{};
        }else{
            this.scriptImpressions = new String[scriptImpressionName.length()];
            for (int i = 0; i < scriptImpressionName.length(); i++) {
                String rule = scriptImpressionName.optString(i, "");
                this.scriptImpressions[i] = rule;
            }
        }

    }

    public String getAdChoiceUrl(){
        return this.adChoiceUrl;
    }

    /**
     * Converts seconds to milliseconds, so 15 becomes 15000; 0 or a negative value leaves the
     * earlier duration in place.
     */
    public void setDuration(int duration) {
        if (duration > 0) {
            this.duration = duration * 1000;
        }
    }

    /**
     * A null text falls back to the yes-string cached for the default locale's language code, and
     * to LayoutConstants.downloadPrompt when the cache or that language entry is missing; a
     * non-null text is kept as given.
     */
    public void setCtaText(String ctaText) {
        if (ctaText == null) {
            String yesStr = Locale.getDefault().getLanguage();
            HashMap<String, LanguageStrings> languageCache = ImageHelper.languageCache;
            if (languageCache != null && languageCache.get(yesStr) != null) {
                ctaText = ImageHelper.languageCache.get(yesStr).getYesString();
            } else {
                ctaText = LayoutConstants.downloadPrompt;
            }
        }
        this.ctaText = ctaText;
    }

    public int getAutoplay() {
        return autoplay;
    }

    /**
     * Same copying rules as setScreenshotUrls; hasVideoUrls relies on the empty array that null
     * input produces.
     */
    public void setVideoUrls(JSONArray videoNames) {
        if (videoNames != null) {
            this.videoUrls = new String[videoNames.length()];
            for (int i = 0; i < videoNames.length(); i++) {
                String rule = videoNames.optString(i, "");
                this.videoUrls[i] = rule;
            }
        } else {
            this.videoUrls = new String[]{};
        }
    }
    public AdPosition getAdChoicePosition() {
        return adChoicePosition;
    }

    public void setVastUrls(JSONArray vastNames) {
        if (vastNames != null) {
            this.vastUrls = new String[vastNames.length()];
            for (int i = 0; i < vastNames.length(); i++) {
                String rule = vastNames.optString(i, "");
                this.vastUrls[i] = rule;
            }
        } else {
            this.vastUrls = new String[]{};
        }
    }

    public void setBaseUrl(String url) {
        if (url != null) {
            if (url.contains("http")) {
                this.baseUrl = url;
            } else {
                this.baseUrl = "https:" + url;
            }
        } else {
            this.baseUrl = null;
        }
    }


    /**
     * Seconds to milliseconds only for positive input: 3 becomes 3000, and 0 keeps the previous
     * delay.
     */
    public void setCloseAppearanceDelay(int seconds) {
        if (seconds > 0) {
            this.closeAppearanceDelay = seconds * 1000;
        }
    }

    /**
     * 0 tells the platform that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public int getDuration() {
        return duration;
    }

    /**
     * Null becomes "", as it also does in setDescription, setIconUrl, setPrice and setTitle.
     */
    public void setCategory(String category) {
        this.category = category == null ? "" : category;
    }

    public int getAutoclose() {
        return autoclose;
    }

    public void setCloseImageUrl(String closeImageUrl) {
        this.closeImageUrl = closeImageUrl;
    }


    public void setWidth(int width) {
        this.width = width;
    }

    public void setMaxViewabilityTime(int maxViewabilityTime) {
        this.maxViewabilityTime = maxViewabilityTime;
    }
    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public double getAverageUserRating() {
        return averageUserRating;
    }
    public void setResolvedContent(String resolvedContent) {
        this.resolvedContent = resolvedContent;
    }
    /**
     * Multiplies with no positivity check, so 30 becomes 30000 and 0 stays 0.
     */
    public void setRefresh(int refresh) {
        this.refresh = refresh * 1000;
    }
    public int getBackground() {
        return background;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl == null ? "" : iconUrl;
    }
    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * A null argument is ignored, so an earlier URL survives; the other omid setters overwrite
     * even with null.
     */
    public void setOmidScriptUrl(String omidScriptUrl) {
        if (omidScriptUrl == null) {
            return;
        }
        this.omidScriptUrl = omidScriptUrl;
    }

    public BluestackBiddingResponse getBiddingResponse() {
        return biddingResponse;
    }
    public void setOmidVendorKey(String omidVendorKey) {
        this.omidVendorKey = omidVendorKey;
    }

    public String getCtaText() {
        return ctaText;
    }

    public void setOmidVerificationParameters(String omidVerificationParameters) {
        this.omidVerificationParameters = omidVerificationParameters;
    }

    public String getCategory() {
        return category;
    }

    public void setOmidScript(String omidScript) {
        this.omidScript = omidScript;
    }
    public String[] getClickTrackers() {
        return clickTrackers;
    }
    public void setOmidVerificationScriptUrl(String omidVerificationScriptUrl) {
        this.omidVerificationScriptUrl = omidVerificationScriptUrl;
    }

    public ClickType getClickType() {
        return clickType;
    }
    public void setPrice(String price) {
        this.price = price == null ? "" : price;
    }

    public String[] getUrlImpressions() {
        return urlImpressions;
    }

    /**
     * Read by the macro-filling setters, so it should be set before they run.
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /* Parcelable stuff */
    public static final Parcelable.Creator<MNGRequestAdResponse> CREATOR = new Parcelable.Creator<MNGRequestAdResponse>() {
        // The platform uses this static CREATOR to rebuild instances, delegating to the Parcel
        // constructor below.
        @Override
        public MNGRequestAdResponse createFromParcel(Parcel in) {
            return new MNGRequestAdResponse(in);
        }

        @Override
        public MNGRequestAdResponse[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the caller fills.
            return new MNGRequestAdResponse[size];
        }
    };



    public String getCloseImageUrl() {
        return closeImageUrl;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }
    public String getContent() {
        return content;
    }
    public void setViewabilityTemplate(String viewabilityTemplate) {
        this.viewabilityTemplate = viewabilityTemplate;
    }
    public String getContentUrl() {
        return contentUrl;
    }
    public String getDescription() {
        return description;
    }
    public AdType getFormat() {
        return format;
    }
    public String getResolvedContent() {
        return resolvedContent;
    }
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Reads in exactly the sequence writeToParcel writes, because Parcel values carry no field
     * names. Any field added, removed or reordered in one method must change in the other at the
     * same position, or every later read gets the wrong value.
     */
    public MNGRequestAdResponse(Parcel in) {
        contentUrl = in.readString();
        background = in.readInt();
        int tmpFormat = in.readInt();
        // An ordinal of -1 restores null; any other value indexes values(), so an ordinal of 2
        // yields the third AdType constant.
        format = tmpFormat == -1 ? null : AdType.values()[tmpFormat];
        int tmpClickType = in.readInt();
        clickType = tmpClickType == -1 ? null : ClickType.values()[tmpClickType];
        urlClick = in.readString();
        refresh = in.readInt();
        content = in.readString();
        adId = in.readInt();
        autoclose = in.readInt();
        int tmpType = in.readInt();
        type = tmpType == -1 ? null : ResponseType.values()[tmpType];
        // createStringArray gives back null when a null array was written, so these arrays can be
        // null after unparcelling even though the setters never store null.
        urlImpressions = in.createStringArray();
        int tmpClosePosition = in.readInt();
        this.closePosition = tmpClosePosition == -1 ? null : AdPosition.values()[tmpClosePosition];
        this.closeAppearanceDelay = in.readInt();
        this.duration = in.readInt();
        // Booleans travel as a single byte, and any nonzero byte reads as true.
        this.mraid = in.readByte() != 0;
        // Nested Parcelables are read with a class loader so that their own CREATOR can be found.
        this.requestBuilder = in.readParcelable(MNGRequestBuilder.class.getClassLoader());
        this.title = in.readString();
        this.description = in.readString();
        this.category = in.readString();
        this.price = in.readString();
        this.ctaText = in.readString();
        this.iconUrl = in.readString();
        this.screenshotUrls = in.createStringArray();
        this.videoUrls = in.createStringArray();
        this.autoplay = in.readInt();
        this.ratingCount = in.readInt();
        this.averageUserRating = in.readDouble();
        this.placementId = in.readString();
        this.prerendered = in.readByte() != 0;
        this.vastConfiguration = in.readParcelable(MNGRequestBuilder.class.getClassLoader());
        this.adChoiceImageUrl = in.readString();
        this.adChoiceUrl = in.readString();
        this.showCloseButton = in.readByte() != 0;
        this.scriptImpressions = in.createStringArray();
        this.clickTrackers = in.createStringArray();
        int tmpAdChoicePosition = in.readInt();
        this.adChoicePosition = tmpAdChoicePosition == -1 ? null : AdPosition.values()[tmpAdChoicePosition];
        this.videoSettings = in.readParcelable(MNGVideoSettings.class.getClassLoader());
        this.width = in.readInt();
        this.height = in.readInt();
        this.baseUrl = in.readString();
        this.vastUrls = in.createStringArray();
        this.closeImageUrl = in.readString();
        this.omidScriptUrl = in.readString();
        this.omidScript = in.readString();
        this.resolvedContent = in.readString();
        this.omidVendorKey = in.readString();
        this.omidVerificationParameters = in.readString();
        this.omidVerificationScriptUrl = in.readString();
        this.viewabilitySettings = in.readParcelable(MAdvertiseViewabilitySettings.class.getClassLoader());
        this.viewabilityTemplate = in.readString();
        this.maxViewabilityTime = in.readInt();
        this.template = in.readString();
        // This is the last field read, matching the final write in writeToParcel; new fields
        // belong after it in both methods.
        this.biddingResponse = in.readParcelable(BluestackBiddingResponse.class.getClassLoader());
    }

    /**
     * The summary covers only some fields, and arrays are rendered with Arrays.toString, which
     * prints "null" for a null array.
     */
    @Override
    public String toString() {
        return "MNGRequestAdResponse [contentUrl=" + contentUrl + ", background=" + background + ", template=" + template
                + ", format=" + format + ", clicktype=" + clickType + ", urlClick=" + urlClick + ", refresh=" + refresh
                + ", content=" + content + ", adId=" + adId + ", autoclose=" + autoclose + ", type=" + type + ", urlImpressions=" + Arrays.toString(urlImpressions)
                + ", scriptImpressions=" + Arrays.toString(scriptImpressions) + ", closePosition=" + closePosition + ", closeAppearanceDelay=" + closeAppearanceDelay + ", duration=" + duration
                + ", mraid=" + mraid + ", title=" + title + ", category= " + category + ", price= " + price + ", cTAText= " + ctaText + ", iconURL=" + iconUrl
                + ", screenshotURLs= " + Arrays.toString(screenshotUrls) + ", ratingCount=" + ratingCount + ", averageUserRating=" + averageUserRating
                + ", videoURLs= " + Arrays.toString(videoUrls) + "]"
                + ", vast urls= " + Arrays.toString(vastUrls)
                + ", adChoiceImageUrl= " + adChoiceImageUrl
                + ", adChoiceUrl= " + adChoiceUrl
                + ", adChoicePosition= " + adChoicePosition;
    }

    /**
     * Each write here pairs one-for-one with a read in the Parcel constructor; see there for the
     * ordering rule.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentUrl);
        dest.writeInt(background);
        // -1 stands for a null enum, because a valid ordinal is never negative.
        dest.writeInt(format == null ? -1 : format.ordinal());
        dest.writeInt(clickType == null ? -1 : clickType.ordinal());
        dest.writeString(urlClick);
        dest.writeInt(refresh);
        dest.writeString(content);
        dest.writeInt(adId);
        dest.writeInt(autoclose);
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeStringArray(urlImpressions);
        dest.writeInt(closePosition == null ? -1 : closePosition.ordinal());
        dest.writeInt(this.closeAppearanceDelay);
        dest.writeInt(this.duration);
        dest.writeByte(this.mraid ? (byte) 1 : (byte) 0);
        // writeParcelable also accepts null, and readParcelable then returns null.
        dest.writeParcelable(this.requestBuilder, flags);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.category);
        dest.writeString(this.price);
        dest.writeString(this.ctaText);
        dest.writeString(this.iconUrl);
        dest.writeStringArray(this.screenshotUrls);
        dest.writeStringArray(this.videoUrls);
        dest.writeInt(this.autoplay);
        dest.writeInt(this.ratingCount);
        dest.writeDouble(this.averageUserRating);
        dest.writeString(this.placementId);
        dest.writeByte(this.prerendered ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.vastConfiguration, flags);
        dest.writeString(this.adChoiceImageUrl);
        dest.writeString(this.adChoiceUrl);
        // Written and read as one byte, with 1 meaning true.
        dest.writeByte(this.showCloseButton ? (byte) 1 : (byte) 0);
        dest.writeStringArray(this.scriptImpressions);
        dest.writeStringArray(this.clickTrackers);
        dest.writeInt(this.adChoicePosition != null ? this.adChoicePosition.ordinal() : -1);
        dest.writeParcelable(this.videoSettings, flags);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.baseUrl);
        dest.writeStringArray(this.vastUrls);
        dest.writeString(this.closeImageUrl);
        dest.writeString(this.omidScriptUrl);
        dest.writeString(this.omidScript);
        dest.writeString(this.resolvedContent);
        dest.writeString(this.omidVendorKey);
        dest.writeString(this.omidVerificationParameters);
        dest.writeString(this.omidVerificationScriptUrl);
        dest.writeParcelable(this.viewabilitySettings, flags);
        dest.writeString(this.viewabilityTemplate);
        dest.writeInt(this.maxViewabilityTime);
        dest.writeString(this.template);
        // Final entry; the Parcel constructor reads it last with BluestackBiddingResponse's class
        // loader.
        dest.writeParcelable(this.biddingResponse, flags);
    }
}
