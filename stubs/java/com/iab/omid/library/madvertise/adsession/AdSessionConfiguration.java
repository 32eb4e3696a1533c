// Stand-in for the IAB Open Measurement SDK (partner build com.iab.omid.library.madvertise, not served on Maven Central):
package com.iab.omid.library.madvertise.adsession;

public final class AdSessionConfiguration {

    final CreativeType creativeType;
    final Owner mediaEventsOwner;

    private AdSessionConfiguration(CreativeType creativeType, Owner mediaEventsOwner) {
        this.creativeType = creativeType;
        this.mediaEventsOwner = mediaEventsOwner;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
                                                                      Owner impressionOwner, Owner mediaEventsOwner,
                                                                      boolean isolateVerificationScripts) {
        if (creativeType == null || impressionType == null || impressionOwner == null || impressionOwner == Owner.NONE) {
            throw new IllegalArgumentException("Creative type, impression type and a native impression owner are required");
        }
        return new AdSessionConfiguration(creativeType, mediaEventsOwner);
    }

    public CreativeType getCreativeType() {
        return creativeType;
    }
}
