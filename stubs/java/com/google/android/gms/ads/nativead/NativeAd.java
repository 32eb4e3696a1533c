// Stand-in for Google Mobile Ads' (v20+) NativeAd (play-services-ads, not served in a usable version): a blank native ad, its text assets
// empty, with no advertiser, price, icon, images or video; a click on its view is reported to the loader's AdListener.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }

    private final AdListener adListener;
    private final MediaContent mediaContent = new MediaContent();

    public NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getHeadline() {
        return "";
    }

    public String getBody() {
        return "";
    }

    public String getCallToAction() {
        return "";
    }

    public String getAdvertiser() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public List<Image> getImages() {
        return new ArrayList<>();
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    /**
     * Does nothing here. Google's destroy releases the ad.
     */
    public void destroy() {
    }

    void recordClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }
}
