// Stand-in for Smart AdServer Display SDK's SASBiddingAdResponse (not served on Maven Central): a bid won for a placement, at its price; the SDK's views and managers render it.
package com.smartadserver.android.library.headerbidding;

import com.smartadserver.android.library.model.SASAdPlacement;

public class SASBiddingAdResponse {

    private final SASAdPlacement adPlacement;
    private final SASBiddingAdPrice biddingAdPrice;

    public SASBiddingAdResponse(SASAdPlacement adPlacement, SASBiddingAdPrice biddingAdPrice) {
        this.adPlacement = adPlacement;
        this.biddingAdPrice = biddingAdPrice;
    }

    public SASAdPlacement getAdPlacement() {
        return adPlacement;
    }

    public SASBiddingAdPrice getBiddingAdPrice() {
        return biddingAdPrice;
    }
}
