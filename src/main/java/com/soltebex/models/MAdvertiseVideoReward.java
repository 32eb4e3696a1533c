package com.soltebex.models;

/** What a rewarded video grants: its type (currency) and amount. */
public class MAdvertiseVideoReward {

    private final String mType;
    private final double mAmount;

    public MAdvertiseVideoReward(String type, double amount) {
        mType = type;
        mAmount = amount;
    }

    public String getType() {
        return mType;
    }

    public double getAmount() {
        return mAmount;
    }
}
