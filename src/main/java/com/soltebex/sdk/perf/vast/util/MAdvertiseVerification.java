package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The OM verification of a VAST ad (AdVerifications/Verification): the verification script url,
 * the vendor key and the verification parameters, under the names the video view reads them by.
 */
public class MAdvertiseVerification implements Parcelable {

    private final String replayUrl;
    private final String skipUrl;
    private final String closeUrl;

    public MAdvertiseVerification(String scriptUrl, String vendor, String parameters) {
        this.replayUrl = scriptUrl;
        this.skipUrl = vendor;
        this.closeUrl = parameters;
    }

    protected MAdvertiseVerification(Parcel in) {
        replayUrl = in.readString();
        skipUrl = in.readString();
        closeUrl = in.readString();
    }

    public static final Creator<MAdvertiseVerification> CREATOR = new Creator<MAdvertiseVerification>() {
        @Override
        public MAdvertiseVerification createFromParcel(Parcel in) {
            return new MAdvertiseVerification(in);
        }

        @Override
        public MAdvertiseVerification[] newArray(int size) {
            return new MAdvertiseVerification[size];
        }
    };

    public String getReplayUrl() {
        return replayUrl;
    }

    public String getSkipUrl() {
        return skipUrl;
    }

    public String getCloseUrl() {
        return closeUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(replayUrl);
        dest.writeString(skipUrl);
        dest.writeString(closeUrl);
    }
}
