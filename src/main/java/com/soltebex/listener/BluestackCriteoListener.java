/*
 * Bid outcome: load carries the placement, price, ad id and SDK slot, fail carries the price, and
 * both carry the timing record.
 */
package com.soltebex.listener;

import com.soltebex.util.MNGStackHB;

/** The Criteo bidder's answer. */
public interface BluestackCriteoListener {

    void loadCriteo(String loadId, String id, MNGStackHB stackHB, String placement, String price, String adId, Object slot);

    void failCriteo(String loadId, String bidId, String price, MNGStackHB stackHB);
}
