/*
 * Base frame layout for ad views. Each constructor sizes the view in dp, converts that to pixels
 * for its layout params and creates a main-looper handler. Setters store optional targeting
 * values, and newRequestBuilder copies the non-null ones into a request for the ad unit. Targeting
 * only reaches builders created after it is set.
 */
package com.soltebex.sdk.perf.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.widget.FrameLayout;

import com.soltebex.sdk.perf.request.AdRequestThread;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.util.AdPreferences;
import com.soltebex.sdk.perf.util.AdGender;
import com.soltebex.sdk.perf.util.MNGAdSize;
import com.soltebex.sdk.perf.util.MNGUtils2;

public abstract class BaseAdView extends FrameLayout {

    protected Location location;
    protected String age;
    protected AdGender gender;
    protected String zip;
    protected String adUnitId;
    protected String keyWords;
    protected int requestedWidth;
    protected int requestedHeight;
    protected MNGAdSize adSize;
    protected AdRequestThread adRequest;
    protected Handler handler;
    protected BroadcastReceiver broadcastReceiver;

    public BaseAdView(Context context, String adUnitId, int width, int height) {
        super(context);
        this.adUnitId = adUnitId;
        // A width of -1 means the full screen width in dp. The dp values stay in
        // requestedWidth/requestedHeight and the layout gets pixels; for example, -1 on a
        // 360dp-wide screen stores 360.
        if (width == -1) {
            width = MNGUtils2.getScreenWidthDp(context);
        }
        requestedWidth = width;
        requestedHeight = height;
        // The handler uses the context's main looper, so anything posted to it runs on the UI
        // thread.
        handler = new Handler(context.getMainLooper());
        int w = (int) MNGUtils2.dpToPx(width, context), h = (int) MNGUtils2.dpToPx(height, context);
        setLayoutParams(new LayoutParams(w, h));
    }

    public BaseAdView(Context context, String adUnitId, MNGAdSize adSize) {
        super(context);
        this.adUnitId = adUnitId;
        this.adSize = adSize;
        // The -1 width is replaced on the passed adSize itself, so the caller's instance changes.
        // This constructor leaves requestedWidth and requestedHeight at 0.
        if (adSize.getWidth() == -1) {
            adSize.setWidth(MNGUtils2.getScreenWidthDp(context));
        }
        handler = new Handler(context.getMainLooper());
        int w = (int) MNGUtils2.dpToPx(adSize.getWidth(), context), h = (int) MNGUtils2.dpToPx(adSize.getHeight(), context);
        setLayoutParams(new LayoutParams(w, h));
    }

    /** A request for this ad unit carrying the view's targeting (location, gender, age, zip, keywords). */
    protected MNGRequestBuilder newRequestBuilder() {
        // The publisher id is read from preferences again on every call rather than being cached.
        String publisherId = new AdPreferences(getContext()).getPublisherId();
        MNGRequestBuilder builder = new MNGRequestBuilder(getContext(), adUnitId, publisherId);
        // Latitude and longitude are sent only when a location was set; each null field is left
        // out of the request.
        if (location != null) {
            builder.setLatitude(location.getLatitude());
            builder.setLongitude(location.getLongitude());
        }
        if (gender != null) {
            builder.setGender(gender);
        }
        if (age != null) {
            builder.setAge(age);
        }
        if (zip != null) {
            builder.setZip(zip);
        }
        // The keywords are passed to the request builder as its target.
        if (keyWords != null) {
            builder.setTarget(keyWords);
        }
        return builder;
    }

    public String getAge() {
        return age;
    }

    public AdGender getGender() {
        return gender;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public Location getLocation() {
        return location;
    }

    public String getZip() {
        return zip;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setGender(AdGender gender) {
        this.gender = gender;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
