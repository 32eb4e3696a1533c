/*
 * Holds a rewarded video's reward as two strings, amount and currency, and lets it travel through
 * a Parcel. The amount stays text here; RewardedVideoAd parses it into a double when the video
 * completes.
 */
package com.soltebex.sdk.perf.rewardedvideo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reward of a rewarded video ("videosettings" / "reward" of the ad response).
 */
public class MAdvertiseReward implements Parcelable {

    private String amount;
    private String currency;

    public MAdvertiseReward() {
    }

    /**
     * Reads amount then currency, the order writeToParcel writes them, so both methods must change
     * together; either value may come back null.
     */
    protected MAdvertiseReward(Parcel in) {
        amount = in.readString();
        currency = in.readString();
    }

    public static final Creator<MAdvertiseReward> CREATOR = new Creator<MAdvertiseReward>() {
        @Override
        public MAdvertiseReward createFromParcel(Parcel in) {
            return new MAdvertiseReward(in);
        }

        @Override
        public MAdvertiseReward[] newArray(int size) {
            return new MAdvertiseReward[size];
        }
    };

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(currency);
    }
}
