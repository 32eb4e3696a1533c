/*
 * An adapter fills in the native ad's text, image URLs, rating, price and badge through the
 * setters, and the app reads them through the getters. Images are shown through loadImage, which
 * downloads on a new thread and sets the bitmap on the main thread, so displayIcon and
 * displayCover return before the picture appears. registerViewForInteraction forwards to the
 * listener given at construction. destroy drops that listener, so after destroy the call does
 * nothing.
 */
package com.soltebex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltebex.listener.MNGNativeObjectListener;
import com.soltebex.util.MNGDisplayType;
import com.soltebex.util.MNGPriceType;
import com.soltebex.views.MAdvertiseNativeContainer;

import java.io.InputStream;
import java.net.URL;

/** A loaded native ad: its assets, image loading into the app's views, and the binding the adapter does. */
public class MNGNativeObject {

    /**
     * Used to create the ImageView that displayCover adds.
     */
    private final Context mContext;
    private MNGNativeObjectListener mListener;
    private String mTitle;
    private String mSocialContext;
    private String mBody;
    private String mCallToAction;
    private String mAdIconUrl;
    private String mAdCoverImageUrl;
    /**
     * Null until an adapter sets it, and null again after destroy.
     */
    private Bitmap mBadge;
    private double mStarRating;
    private String mPriceText;
    private MNGPriceType mPriceType;
    private MNGDisplayType mDisplayType;
    private boolean mUseDefaultBadge = true;

    public MNGNativeObject(Context context, MNGNativeObjectListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** The "Ad" label shown on native ads. */
    public static View getBadge(Context context) {
        // Builds a new label on each call, and the caller adds it to its layout. Text size 10 is
        // in sp; the 4 of side padding is in pixels.
        TextView badge = new TextView(context);
        badge.setText("Ad");
        badge.setTextSize(10);
        badge.setTextColor(Color.WHITE);
        badge.setBackgroundColor(Color.GRAY);
        badge.setPadding(4, 0, 4, 0);
        return badge;
    }

    public Bitmap getBadge() {
        return mBadge;
    }

    public void setBadge(Bitmap badge) {
        mBadge = badge;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSocialContext() {
        return mSocialContext;
    }

    public void setSocialContext(String socialContext) {
        mSocialContext = socialContext;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public void setCallToAction(String callToAction) {
        mCallToAction = callToAction;
    }

    public String getAdIconUrl() {
        return mAdIconUrl;
    }

    public void setAdIconUrl(String adIconUrl) {
        mAdIconUrl = adIconUrl;
    }

    public void setAdCoverImageUrl(String adCoverImageUrl) {
        mAdCoverImageUrl = adCoverImageUrl;
    }

    public void setStarRating(double starRating) {
        mStarRating = starRating;
    }

    public void setPriceText(String priceText) {
        mPriceText = priceText;
    }

    public void setPriceType(MNGPriceType priceType) {
        mPriceType = priceType;
    }

    public void setDisplayType(MNGDisplayType displayType) {
        mDisplayType = displayType;
    }

    public void setUseDefaultBadge(boolean useDefaultBadge) {
        mUseDefaultBadge = useDefaultBadge;
    }

    /** Hands the app's views to the adapter, which binds the ad's icon, media and click to them. */
    public void registerViewForInteraction(MAdvertiseNativeContainer container, ViewGroup mediaContainer, ImageView iconView, View callToActionView) {
        // The listener is null once destroy has run, so after that no views are bound.
        if (mListener != null) {
            mListener.registerViewForInteraction(container, mediaContainer, iconView, callToActionView);
        }
    }

    public void displayIcon(ImageView imageView, String url) {
        // The url is whatever the caller passes, not necessarily getAdIconUrl; a null url leaves
        // the view as it was.
        loadImage(imageView, url);
    }

    public void displayIconEmpty(ImageView imageView) {
        // Clears the view at once, on the calling thread, with no download.
        imageView.setImageDrawable(null);
    }

    /** Shows the cover image in the given group. */
    public void displayCover(ViewGroup cover) {
        // Each call adds a new full-size view to cover, and the image is cropped to fill it; a
        // null cover URL leaves that view empty.
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadImage(imageView, mAdCoverImageUrl);
    }

    public void destroy() {
        // Downloads that have already started still finish and set their images.
        mListener = null;
        mBadge = null;
    }

    // Downloads the image off the main thread, then sets it on the main thread
    private static void loadImage(final ImageView imageView, final String url) {
        // With no URL nothing is fetched and no thread is started.
        if (url == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream whether or not decoding succeeds; any error
                // just leaves the view unchanged.
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream returns null for data it can't decode, and the view is then
                    // given a null bitmap.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Views may only be changed on the main thread, hence the post to the main
                    // looper's handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }).start();
    }
}
