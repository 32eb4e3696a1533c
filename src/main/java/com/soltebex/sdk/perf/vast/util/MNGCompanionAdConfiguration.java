/*
 * Holds one companion ad: its size, the image resource, the click-through URL, and the click and
 * creative-view tracker lists. Objects are built either from parsed values or from a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MNGCompanionAdConfiguration implements Parcelable {

    private final List<MNGTracker> clickTrackers;
    private final List<MNGTracker> creativeViewTrackers;
    private final int width;
    private final int height;
    private final MNGResource resource;
    private final String clickThroughUrl;


    /**
     * The tracker lists are kept as the very objects passed in. Later add calls, and any caller
     * still holding those lists, see the same contents.
     */
    public MNGCompanionAdConfiguration(int widthPx,
                                       int heightPx,
                                       MNGResource resource,
                                       String clickThroughUrl,
                                       List<MNGTracker> clickTrackers,
                                       List<MNGTracker> creativeViewTrackers) {
        this.width = widthPx;
        this.height = heightPx;
        this.resource = resource;
        this.clickThroughUrl = clickThroughUrl;
        this.clickTrackers = clickTrackers;
        this.creativeViewTrackers = creativeViewTrackers;

    }

    /**
     * Reads fields in the order writeToParcel wrote them: width, height, resource, click-through
     * URL, then the two tracker lists.
     */
    protected MNGCompanionAdConfiguration(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        resource = in.readParcelable(MNGResource.class.getClassLoader());
        clickThroughUrl = in.readString();
        // readList fills an existing list, so a fresh ArrayList is made first. The MNGTracker
        // class loader lets stored tracker subclasses be rebuilt.
        clickTrackers = new ArrayList<>();
        in.readList(clickTrackers, MNGTracker.class.getClassLoader());
        creativeViewTrackers = new ArrayList<>();
        in.readList(creativeViewTrackers, MNGTracker.class.getClassLoader());
    }

    public static final Creator<MNGCompanionAdConfiguration> CREATOR = new Creator<MNGCompanionAdConfiguration>() {
        @Override
        public MNGCompanionAdConfiguration createFromParcel(Parcel in) {
            return new MNGCompanionAdConfiguration(in);
        }

        @Override
        public MNGCompanionAdConfiguration[] newArray(int size) {
            return new MNGCompanionAdConfiguration[size];
        }
    };

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    /**
     * Appends to the stored list in place. The final field keeps pointing at that same list, so
     * getClickTrackers shows the added items at once.
     */
    public void addClickTrackers(List<MNGTracker> clickTrackers) {
        this.clickTrackers.addAll(clickTrackers);
    }

    public List<MNGTracker> getClickTrackers() {
        return clickTrackers;
    }

    /**
     * Same in-place append as addClickTrackers, for the creative-view list.
     */
    public void addCreativeViewTrackers(List<MNGTracker> creativeViewTrackers) {
        this.creativeViewTrackers.addAll(creativeViewTrackers);
    }

    public List<MNGTracker> getCreativeViewTrackers() {
        return creativeViewTrackers;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public MNGResource getResource() {
        return resource;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Builds a multi-line debug string listing each tracker URL with a separator, then size,
     * resource and click-through URL. resource must be non-null here because its toString is
     * called directly.
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        out.append("\n MNGCompanionAdConfiguration [mClickTrackers=");

        for (MNGTracker tracker : clickTrackers) {
            out.append(tracker.getTrackingUrl());
            out.append(" ,  ");
        }
        out.append("\n mCreativeViewTrackers=");
        for (MNGTracker tracker : creativeViewTrackers) {
            out.append(tracker.getTrackingUrl());
            out.append(" ,  ");
        }
        out.append("\n mWidthDP=");
        out.append(width);
        out.append("\n mHeightDP=");
        out.append(height);
        out.append("\n mResource=");
        out.append(resource.toString());
        out.append("\n mClickThroughUrl=");
        out.append(clickThroughUrl);
        out.append("]");
        return out.toString();
    }

    /**
     * writeList stores each tracker together with its class, which readList in the Parcel
     * constructor relies on to rebuild the lists.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeParcelable(resource, flags);
        dest.writeString(clickThroughUrl);
        dest.writeList(clickTrackers);
        dest.writeList(creativeViewTrackers);
    }
}
