// Stand-in for Smart AdServer Display SDK's SASBiddingAdPrice (not served on Maven Central): a bid's CPM and currency.
package com.smartadserver.android.library.headerbidding;

public class SASBiddingAdPrice {

    private final double cpm;
    private final String currency;

    public SASBiddingAdPrice(double cpm, String currency) {
        this.cpm = cpm;
        this.currency = currency;
    }

    public double getCpm() {
        return cpm;
    }

    public String getCurrency() {
        return currency;
    }
}
