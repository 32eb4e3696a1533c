/*
 * Describes a companion creative's media: its URL, resource kind, creative kind and size.
 * fromCreative builds one from a parsed static resource and accepts only JPEG, PNG and GIF images.
 * The Parcel constructor and writeToParcel carry the same five fields in the same order.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class MNGResource implements Parcelable {

    /**
     * Matched exactly and case-sensitively, so "image/PNG" or "video/mp4" is rejected.
     */
    private static final List<String> supportedMimeTypes = Arrays.asList("image/jpeg", "image/png", "image/gif");

    public enum ResourceType {
        STATIC_RESOURCE
    };
    public enum CreativeType {
        IMAGE
    }


    private String url;
    private ResourceType resourceType;
    private CreativeType creativeType;
    private int width;
    private int height;


    public MNGResource(String url, ResourceType resourceType, CreativeType creativeType, int widthDP,
                        int heightDP) {
        this.url = url;
        this.resourceType = resourceType;
        this.creativeType = creativeType;
        this.width = widthDP;
        this.height = heightDP;
    }

    protected MNGResource(Parcel in) {
        url = in.readString();
        int tmpResourceType = in.readInt();
        // -1 marks a null enum. Any other value is an ordinal written by writeToParcel, so the
        // order of the constants must match on both sides.
        resourceType = tmpResourceType == -1 ? null : ResourceType.values()[tmpResourceType];
        int tmpCreativeType = in.readInt();
        creativeType = tmpCreativeType != -1 ? CreativeType.values()[tmpCreativeType] : null;
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<MNGResource> CREATOR = new Creator<MNGResource>() {
        @Override
        public MNGResource createFromParcel(Parcel in) {
            return new MNGResource(in);
        }

        @Override
        public MNGResource[] newArray(int size) {
            return new MNGResource[size];
        }
    };

    public CreativeType getCreativeType() {
        return creativeType;
    }

    public String getUrl() {
        return url;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }


    /**
     * Returns null unless the type is STATIC_RESOURCE and the creative has a URL and a supported
     * MIME type. For example, "image/png" with a URL yields an IMAGE resource of the given size,
     * while a null URL or "video/mp4" yields null.
     */
    public static MNGResource fromCreative(StaticResource staticResource, ResourceType resourceType,
                                           int widthDP, int heightDP) {
        String resourceUrl = staticResource.getResourceUrl();
        String creativeType = staticResource.getCreativeType();

        if(resourceType == ResourceType.STATIC_RESOURCE &&
                resourceUrl != null &&
                creativeType != null &&
                supportedMimeTypes.contains(creativeType)){
                    return new MNGResource(resourceUrl, resourceType, CreativeType.IMAGE, widthDP, heightDP);
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "MNGResource [mResource=" + url + ", mType=" + resourceType + ", mCreativeType="
                + creativeType + ", mWidthDP=" + width + ", mHeightDP=" + height + "]";
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // Nulls are encoded as -1 because ordinals start at 0, so -1 cannot clash with a real
        // constant.
        dest.writeInt(resourceType == null ? -1 : resourceType.ordinal());
        dest.writeInt(creativeType != null ? creativeType.ordinal() : -1);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
