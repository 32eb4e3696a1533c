/*
 * Pairs a tracking URL inherited from MNGTracker with a fraction of the media's duration, so
 * trackers can be ordered by that fraction and carried through Android Parcels.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

public class MNGFractionalProgress extends MNGTracker implements Comparable<MNGFractionalProgress>, Parcelable {

    /**
     * Public and mutable, so code outside the class can change the value that compareTo and
     * sorting use.
     */
    public float fraction;

    public float getFraction() {
        return fraction;
    }

    public MNGFractionalProgress(String trackingUrl, float fraction) {
        super(trackingUrl);
        this.fraction = fraction;
    }

    protected MNGFractionalProgress(Parcel in) {
        super(in);
        fraction = in.readFloat();
    }

    public static final Creator<MNGFractionalProgress> CREATOR = new Creator<MNGFractionalProgress>() {
        @Override
        public MNGFractionalProgress createFromParcel(Parcel in) {
            return new MNGFractionalProgress(in);
        }

        @Override
        public MNGFractionalProgress[] newArray(int size) {
            return new MNGFractionalProgress[size];
        }
    };

    /**
     * Double.compare on the widened floats gives a total order: 0.25 sorts before 0.5, and equal
     * fractions compare as 0.
     */
    @Override
    public int compareTo(MNGFractionalProgress another) {
        return Double.compare(getFraction(), another.getFraction());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "MNGFractionalProgress{" +
                "mFraction=" + fraction  +
                '}';
    }

    /**
     * Base tracker fields go first and the float last, matching the read order in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(fraction);
    }
}
