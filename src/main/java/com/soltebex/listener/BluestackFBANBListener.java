/*
 * FacebookBidder calls loadAudienceNetwork with both placement ids and the bidder token as
 * extraId, or failAudienceNetwork on failure or time-out.
 */
package com.soltebex.listener;

import com.soltebex.util.MNGStackHB;

/** The Facebook Audience Network bidder's answer. */
public interface BluestackFBANBListener {

    void loadAudienceNetwork(String placementId, String loadId, MNGStackHB stackHB, String nativePlacementId, String extraId);

    void failAudienceNetwork(String loadId, MNGStackHB stackHB);
}
