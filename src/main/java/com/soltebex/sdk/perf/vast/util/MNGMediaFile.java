/*
 * Wraps one media-file XML element by reading its width, height, type and text URL, and records
 * whether its apiFramework attribute is exactly "VPAID". isValid decides whether the file is
 * usable. The Parcel constructor and writeToParcel carry the same five values across Android
 * parcels. An unparcelled instance is built with super(null), so it has no XML node behind it.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;

public class MNGMediaFile extends VastNode implements Parcelable {

    /**
     * List.contains matches exactly and is case-sensitive, so "video/MP4" or "video/mp4;
     * codecs=..." is rejected by isValid.
     */
    private static final List<String> supportedTypes = Arrays.asList("video/mp4", "video/3gpp", "application/javascript");

    private Integer width;
    private Integer height;
    private String mediaUrl;
    private String type;
    private boolean vpaid = false;

    public MNGMediaFile(Node node){
        super(node);
        this.width      = getIntAttribute(node, "width");
        this.height     = getIntAttribute(node, "height");
        this.type       = getAttribute(node, "type");
        this.mediaUrl   = getText(node);
        String apiFramework = getAttribute(node, "apiFramework");

        // Any other apiFramework value, or none, leaves vpaid false.
        if (apiFramework != null && "VPAID".equals(getAttribute(node, "apiFramework")))
            vpaid = true;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getWidth() {
        return width;
    }

    public boolean isValid(){
        // The null checks come before the comparisons so that unboxing cannot throw; for example,
        // video/mp4 with a URL and 640x0 still fails because height must be positive.
        return ( supportedTypes.contains(type) && !TextUtils.isEmpty(mediaUrl) && width != null &&
                height != null     && width > 0 && height > 0 );
    }

    /**
     * Values are read in the order writeToParcel writes them: width, height, URL, type, then the
     * vpaid byte. readValue lets a null width or height come back as null.
     */
    protected MNGMediaFile(Parcel in) {
        super(null);
        width = (Integer) in.readValue(Integer.class.getClassLoader());
        height = (Integer) in.readValue(Integer.class.getClassLoader());
        mediaUrl = in.readString();
        type = in.readString();
        vpaid = in.readByte() != 0;
    }

    public static final Creator<MNGMediaFile> CREATOR = new Creator<MNGMediaFile>() {
        @Override
        public MNGMediaFile createFromParcel(Parcel in) {
            return new MNGMediaFile(in);
        }

        @Override
        public MNGMediaFile[] newArray(int size) {
            return new MNGMediaFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isVpaid() {
        return vpaid;
    }

    @Override
    public String toString() {
        return "MNGMediaFile [mWidthDP=" + width + ", mHeightDP=" + height
                + ", mMediaUrl=" + mediaUrl + ", mType=" + type +  "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used instead of writeInt so that null Integer dimensions survive the round
        // trip.
        dest.writeValue(width);
        dest.writeValue(height);
        dest.writeString(mediaUrl);
        dest.writeString(type);
        dest.writeByte((byte) (vpaid ? 1 : 0));
    }
}
