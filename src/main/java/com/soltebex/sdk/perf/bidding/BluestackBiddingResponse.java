/*
 * Holds the adapter name, token and payload of a winning bid as strings and carries them across a
 * Parcel. The setters fill it, and getAdapterName and getBidKey return the adapter and the token
 * under other names.
 */
package com.soltebex.sdk.perf.bidding;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The winning bid ("bid_w") of a Bluestack ad response: the adapter that won, its token and payload.
 */
public class BluestackBiddingResponse implements Parcelable {

    private String adapter;
    private String bidToken;
    private String bidPayload;

    /**
     * Empty bean for the setters; each field stays null until it is set.
     */
    public BluestackBiddingResponse() {
    }

    /**
     * Reads the three strings in the order writeToParcel writes them; the two methods must stay in
     * step.
     */
    protected BluestackBiddingResponse(Parcel in) {
        adapter = in.readString();
        bidToken = in.readString();
        bidPayload = in.readString();
    }

    public static final Creator<BluestackBiddingResponse> CREATOR = new Creator<BluestackBiddingResponse>() {
        @Override
        public BluestackBiddingResponse createFromParcel(Parcel in) {
            return new BluestackBiddingResponse(in);
        }

        @Override
        public BluestackBiddingResponse[] newArray(int size) {
            return new BluestackBiddingResponse[size];
        }
    };

    public void setAdapter(String adapter) {
        this.adapter = adapter;
    }

    public void setBidToken(String bidToken) {
        this.bidToken = bidToken;
    }

    public void setBidPayload(String bidPayload) {
        this.bidPayload = bidPayload;
    }

    public String getAdapterName() {
        return adapter;
    }

    /**
     * Returns the value given to setBidToken.
     */
    public String getBidKey() {
        return bidToken;
    }

    public String getBidPayload() {
        return bidPayload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adapter);
        dest.writeString(bidToken);
        dest.writeString(bidPayload);
    }
}
