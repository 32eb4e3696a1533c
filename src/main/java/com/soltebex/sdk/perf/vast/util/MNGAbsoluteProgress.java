/*
 * Pairs a tracking URL inherited from MNGTracker with an integer offset, so progress trackers can
 * be sorted by offset and carried through Android Parcels.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

public class MNGAbsoluteProgress extends MNGTracker implements Comparable<MNGAbsoluteProgress>, Parcelable {

    private int offset;


    public MNGAbsoluteProgress(String trackingUrl, int offset) {
        super(trackingUrl);
        this.offset = offset;
    }


    protected MNGAbsoluteProgress(Parcel in) {
        super(in);
        offset = in.readInt();
    }

    public static final Creator<MNGAbsoluteProgress> CREATOR = new Creator<MNGAbsoluteProgress>() {
        @Override
        public MNGAbsoluteProgress createFromParcel(Parcel in) {
            return new MNGAbsoluteProgress(in);
        }

        @Override
        public MNGAbsoluteProgress[] newArray(int size) {
            return new MNGAbsoluteProgress[size];
        }
    };

    /**
     * Orders by offset ascending by subtracting the offsets: 5 against 10 gives -5, so sorting a
     * list puts the tracker at 5 first.
     */
    @Override
    public int compareTo(MNGAbsoluteProgress another) {
        return getOffset() - another.getOffset();
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Base tracker fields are written before the offset, and the Parcel constructor reads them in
     * the same order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(offset);
    }
}
