/*
 * Holds a VAST ad's verification data, script URL, vendor and parameters, and lets it travel
 * through a Parcel. All three fields are final and set once, either by the public constructor or
 * from a Parcel, in the same order that writeToParcel uses. Any of them may be null; writeString
 * and readString carry null through.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The OM verification of a VAST ad (AdVerifications/Verification): the verification script url,
 * the vendor key and the verification parameters.
 */
public class MAdvertiseVerification implements Parcelable {

    private final String scriptUrl;
    private final String vendor;
    private final String parameters;

    public MAdvertiseVerification(String scriptUrl, String vendor, String parameters) {
        this.scriptUrl = scriptUrl;
        this.vendor = vendor;
        this.parameters = parameters;
    }

    /**
     * The read order scriptUrl, vendor, parameters must match writeToParcel, or the values land in
     * the wrong fields.
     */
    protected MAdvertiseVerification(Parcel in) {
        scriptUrl = in.readString();
        vendor = in.readString();
        parameters = in.readString();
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

    public String getScriptUrl() {
        return scriptUrl;
    }

    public String getVendor() {
        return vendor;
    }

    public String getParameters() {
        return parameters;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(scriptUrl);
        dest.writeString(vendor);
        dest.writeString(parameters);
    }
}
