/*
 * Requests a native ad, keeps the server's answer and lets the app bind its own views to it.
 * loadAd runs an AdRequestThread built by getNativeAdRequest from the targeting given through the
 * setters. Its result or failure is posted to a main-looper handler, which stores the response and
 * tells the listener. The getters return null or 0, and the click, media, AdChoices and
 * viewability paths do nothing or return null, until that response is stored. destroy drops the
 * listener, cancels the request and disposes the viewability tracker.
 */
package com.soltebex.sdk.nativead;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.soltebex.sdk.appsfire.g.ImageHelper;
import com.soltebex.sdk.listener.MNGNativeAdListener;
import com.soltebex.sdk.perf.request.AdRequestThread;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.util.AdGender;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;
import com.soltebex.views.MAdvertiseNativeContainer;

/** Native ad of the Perf ad server: requests the ad, exposes its fields and binds the app's views to it. */
public class MNGNativeAd implements Parcelable {

    /**
     * Rebuilds an ad through the Parcel constructor, so a parcelled ad keeps its response and its
     * targeting strings.
     */
    public static final Parcelable.Creator<MNGNativeAd> CREATOR = new Parcelable.Creator<MNGNativeAd>() {
        @Override
        public MNGNativeAd createFromParcel(Parcel source) {
            return new MNGNativeAd(source);
        }

        @Override
        public MNGNativeAd[] newArray(int size) {
            return new MNGNativeAd[size];
        }
    };

    /**
     * Used by the request builder and to open the click URL; it is not written to the parcel, so
     * an ad rebuilt from a parcel has none.
     */
    protected Context mContext;
    protected String mPublisherId;
    protected String mKeyWord;
    protected Location mLocation;
    protected AdGender mGender;
    protected String mAge;
    /**
     * The last response delivered by loadAd, null until then; it is set only inside a posted
     * runnable, so it changes on the main thread.
     */
    private MNGRequestAdResponse adResponse;
    private MNGNativeAdListener listener;
    /**
     * Kept so that a new loadAd or destroy can cancel the running request.
     */
    private AdRequestThread request;
    /**
     * Replaced by each setupViewability call and disposed in destroy.
     */
    private ViewabilityTracker tracker;
    /**
     * Bound to the main looper, so listener calls and view work happen on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MNGNativeAd(Context context, String publisherId) {
        mContext = context;
        mPublisherId = publisherId;
    }

    /**
     * Reads in the order writeToParcel writes: publisher id, keyword, age, then the response; the
     * two methods must change together. Context, location and gender are not restored.
     */
    public MNGNativeAd(Parcel parcel) {
        mPublisherId = parcel.readString();
        mKeyWord = parcel.readString();
        mAge = parcel.readString();
        adResponse = parcel.readParcelable(MNGRequestAdResponse.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPublisherId);
        dest.writeString(mKeyWord);
        dest.writeString(mAge);
        dest.writeParcelable(adResponse, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Asks for the native JSON response type. Each targeting value is added only when set, so an
     * unset keyword, location, gender or age stays out of the request.
     */
    protected MNGRequestBuilder getNativeAdRequest() {
        MNGRequestBuilder builder = new MNGRequestBuilder(mContext, mPublisherId, "");
        builder.setResponseType("android_app_native_json");
        if (mKeyWord != null) {
            builder.setTarget(mKeyWord);
        }
        if (mLocation != null) {
            builder.setLatitude(mLocation.getLatitude());
            builder.setLongitude(mLocation.getLongitude());
        }
        if (mGender != null) {
            builder.setGender(mGender);
        }
        if (mAge != null) {
            builder.setAge(mAge);
        }
        return builder;
    }

    /**
     * Cancels the previous request before replacing it, then starts the new one. The builder is
     * made now, so targeting set after this call applies only to the next loadAd.
     */
    public void loadAd() {
        if (request != null) {
            request.cancel();
        }
        request = new AdRequestThread(getNativeAdRequest(), new AdRequestThread.RequestCallback() {
            @Override
            public void onTaskSucceed(MNGRequestAdResponse response) {
                onAdResponse(response);
            }

            @Override
            public void onTaskFailed(final Exception exc) {
                notifyError(exc);
            }
        });
        request.start();
    }

    /** Called on the request thread with the server's answer; tells the listener on the main thread. */
    protected void onAdResponse(final MNGRequestAdResponse response) {
        // The response is stored inside the runnable rather than before posting, so main-thread
        // getters see it no earlier than onAdLoaded does.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adResponse = response;
                if (listener != null) {
                    listener.onAdLoaded(MNGNativeAd.this);
                }
            }
        });
    }

    /**
     * The listener is read when the runnable runs, so an error arriving after destroy reaches
     * nobody.
     */
    protected void notifyError(final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(MNGNativeAd.this, e);
                }
            }
        });
    }

    /**
     * Makes the whole view a click target for the ad, replacing any click listener the view
     * already had.
     */
    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
    }

    /**
     * Clicks before an ad has loaded are ignored; otherwise the click is handled before the
     * listener hears onAdClicked.
     */
    private void performClick() {
        if (adResponse != null) {
            openClick();
            if (listener != null) {
                listener.onAdClicked(this);
            }
        }
    }

    /** Opens the ad's click URL and fires its click trackers. */
    protected void openClick() {
        // Click trackers fire even when there is no click URL; the URL is opened, with the click
        // type the server chose, only when it is non-empty.
        adResponse.fireClickTrackers();
        if (adResponse.getUrlClick() != null && !adResponse.getUrlClick().isEmpty()) {
            MNGUtils2.openUrl(adResponse.getUrlClick(), adResponse.getClickType(), mContext);
        }
    }

    /**
     * Only the first screenshot URL is loaded. A null view or an ad without screenshots returns at
     * once, and a failed download leaves the view as it was.
     */
    public void setMediaView(final MAdvertiseNativeMedia mediaView) {
        String[] screenshots = getScreenshotURLs();
        if (mediaView == null || screenshots == null || screenshots.length == 0) {
            return;
        }
        ImageHelper.getInstance().loadImage(mediaView.getContext(), screenshots[0], new ImageHelper.ImageLoadCallback() {
            @Override
            public void onFailure(Exception exception) {
            }

            @Override
            public void onSuccess(String path) {
                mediaView.setImageBitmap(BitmapFactory.decodeFile(path));
            }
        });
    }

    /**
     * Empties the container and fills it with a new media view that matches its size; the
     * container must not be null.
     */
    public void setMediaContainer(ViewGroup container) {
        container.removeAllViews();
        MAdvertiseNativeMedia media = new MAdvertiseNativeMedia(container.getContext());
        container.addView(media, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setMediaView(media);
    }

    /** Measures the container's viewability: the impression is counted once it has been seen. */
    public void setupViewability(MAdvertiseNativeContainer container) {
        if (adResponse == null || container == null) {
            return;
        }
        // A tracker from an earlier call is disposed first, so only one tracker of this ad watches
        // at a time.
        if (tracker != null) {
            tracker.dispose();
        }
        tracker = new ViewabilityTracker(container, adResponse, new ViewabilityTracker.OnImpressionListener() {
            @Override
            public void onImpressionRequested(View view) {
                // Impression URLs fire when the tracker requests the impression. The finish is
                // then scheduled on the tracker held in the field at that moment, which is null
                // after destroy.
                adResponse.fireUrlImpressions();
                ViewabilityTracker current = tracker;
                if (current != null) {
                    current.scheduleFinish(adResponse.getMaxViewabilityTime());
                }
            }
        });
        tracker.start();
    }

    public MNGAdChoiceView getAdChoiceView(Context context) {
        // There is no AdChoices view without a loaded ad and a non-empty icon URL. The click URL
        // may be null, and then the view is not clickable.
        if (adResponse == null || adResponse.getAdChoiceImageUrl() == null || adResponse.getAdChoiceImageUrl().isEmpty()) {
            return null;
        }
        return new MNGAdChoiceView(context, adResponse.getAdChoiceImageUrl(), adResponse.getAdChoiceUrl());
    }

    public void destroy() {
        // Clearing the listener first means runnables already posted by onAdResponse or
        // notifyError call nobody.
        listener = null;
        if (request != null) {
            request.cancel();
            request = null;
        }
        if (tracker != null) {
            tracker.dispose();
            tracker = null;
        }
    }

    public MNGRequestAdResponse getAdResponse() {
        return adResponse;
    }

    public void setNativeAdListener(MNGNativeAdListener listener) {
        this.listener = listener;
    }

    public void setKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }

    public void setAge(String age) {
        mAge = age;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public void setGender(AdGender gender) {
        mGender = gender;
    }

    public String getTitle() {
        return adResponse != null ? adResponse.getTitle() : null;
    }

    public String getCategory() {
        return adResponse != null ? adResponse.getCategory() : null;
    }

    public String getDescription() {
        return adResponse != null ? adResponse.getDescription() : null;
    }

    public String getIconURL() {
        return adResponse != null ? adResponse.getIconUrl() : null;
    }

    public String getCallToActionButtonText() {
        return adResponse != null ? adResponse.getCtaText() : null;
    }

    public String[] getScreenshotURLs() {
        return adResponse != null ? adResponse.getScreenshotUrls() : null;
    }

    public double getAverageUserRating() {
        return adResponse != null ? adResponse.getAverageUserRating() : 0;
    }

    public String getPrice() {
        return adResponse != null ? adResponse.getPrice() : null;
    }

    public boolean isFree() {
        String price = getPrice();
        // Free when the price is missing, empty, or has no digit from 1 to 9. For example "0.00"
        // strips to "" and is free, while "$1.99" keeps "199" and is not free.
        return price == null || price.isEmpty() || price.replaceAll("[^1-9]", "").isEmpty();
    }
}
