/*
 * Holds one tracking URL and two flags. tracked starts false and only markTracked sets it;
 * repeatable is set only through the two-argument constructor and is otherwise false. Both flags
 * and the URL are written to an Android Parcel and read back in the same order, so a tracker keeps
 * its tracked state across parcelling.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

public class MNGTracker implements Parcelable {

   protected String trackingUrl;
   private boolean tracked;
   private boolean repeatable;


    public MNGTracker(String trackingUrl, boolean repeatable) {
        this(trackingUrl);
        this.repeatable = repeatable;
    }

    public MNGTracker(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    /**
     * Must read the URL, tracked and repeatable in exactly the order writeToParcel writes them, or
     * the fields shift.
     */
    protected MNGTracker(Parcel in) {
        trackingUrl = in.readString();
        tracked = in.readByte() != 0;
        repeatable = in.readByte() != 0;
    }

    public static final Creator<MNGTracker> CREATOR = new Creator<MNGTracker>() {
        @Override
        public MNGTracker createFromParcel(Parcel in) {
            return new MNGTracker(in);
        }

        @Override
        public MNGTracker[] newArray(int size) {
            return new MNGTracker[size];
        }
    };


    /**
     * This is one-way: nothing in the class sets tracked back to false.
     */
    public void markTracked(){
        tracked = true;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public boolean isTracked() {
        return tracked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "MNGTracker{" +
                "mTrackingUrl='" + trackingUrl + '\'' +
                ", mTracked=" + tracked +
                ", mIsRepeatable=" + repeatable +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trackingUrl);
        // Each boolean is stored as one byte, 1 for true and 0 for false, and decoded on read as
        // "not zero".
        dest.writeByte((byte) (tracked ? 1 : 0));
        dest.writeByte((byte) (repeatable ? 1 : 0));
    }
}
