/*
 * One method per bid outcome; success carries the SDK's bidding response, and both carry the id
 * and timing record.
 */
package com.soltebex.listener;

import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.soltebex.util.MNGStackHB;

/** The Smart AdServer bidder's answer. */
public interface BluestackSASListener {

    void loadSmart(SASBiddingAdResponse response, String id, MNGStackHB stackHB);

    void failSmart(String id, MNGStackHB stackHB);
}
