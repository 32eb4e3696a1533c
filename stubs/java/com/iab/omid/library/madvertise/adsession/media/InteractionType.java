// Stand-in for the IAB Open Measurement SDK (partner build com.iab.omid.library.madvertise, not served on Maven Central):
package com.iab.omid.library.madvertise.adsession.media;

public enum InteractionType {
    CLICK, INVITATION_ACCEPTED
}
