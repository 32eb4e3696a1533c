package com.soltebex.sdk.perf;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.util.AdPreferences;

public class MNGPerfNativeAd extends MNGNativeAd {

    /**
     * Callback to be invoked when returning unmarshalled objects.
     */
    public static final Parcelable.Creator<MNGPerfNativeAd> CREATOR = new Parcelable.Creator<MNGPerfNativeAd>() {

        /**
         * Instantiate a MNGPerfNativeAd instance from a Parcel.
         * @param source Source Parcel
         * @return {@link MNGPerfNativeAd}
         */
        @Override
        public MNGPerfNativeAd createFromParcel(Parcel source) {
            return new MNGPerfNativeAd(source);
        }

        /**
         * Create a new array of MNGPerfNativeAd.
         * @param size Size to use
         * @return An array of MNGPerfNativeAd of specified size,
         * with each entry initialized to null
         */
        @Override
        public MNGPerfNativeAd[] newArray(int size) {
            return new MNGPerfNativeAd[size];
        }
    };

    /**
     * Constructor
     * @param context
     * @param publisherId publisher ID
     */
    public MNGPerfNativeAd(Context context, String publisherId) {
        super(context, publisherId);
    }

    /**
     * Creates MNGPerfNativeAd from Parcel.
     * @param parcel source Parcel
     */
    public MNGPerfNativeAd(Parcel parcel) {
        super(parcel);
    }

    @Override
    protected MNGRequestBuilder getNativeAdRequest() {
        AdPreferences mAdPreferences = new AdPreferences(mContext);
        String hashString = mAdPreferences.getHash();

        MNGRequestBuilder adRequest = new MNGRequestBuilder(mContext, mPublisherId, hashString);
        adRequest.setResponseType("android_app_native_json");
        if (mKeyWord != null) {
            adRequest.setTarget(mKeyWord);
        }
        if (mLocation != null) {
            adRequest.setLatitude(mLocation.getLatitude());
            adRequest.setLongitude(mLocation.getLongitude());
        }
        if (mGender != null) {
            adRequest.setGender(mGender);
        }
        if (mAge != null) {
            adRequest.setAge(mAge);
        }
        adRequest.enableVast();
        adRequest.enableVideo();

        return adRequest;
    }

}
