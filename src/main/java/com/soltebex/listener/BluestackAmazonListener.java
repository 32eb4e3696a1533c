/*
 * One of the two is called per request; the error is null after a time-out, and stackHB is null
 * outside header bidding.
 */
package com.soltebex.listener;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.soltebex.util.MNGStackHB;

/** The Amazon Publisher Services bidder's answer. */
public interface BluestackAmazonListener {

    void loadAmazon(DTBAdResponse response, String bidId, MNGStackHB stackHB);

    void failAmazon(AdError adError, String bidId, MNGStackHB stackHB);
}
