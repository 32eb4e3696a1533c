// Stand-in for the IAB Open Measurement SDK (partner build com.iab.omid.library.madvertise, not served on Maven Central):
package com.iab.omid.library.madvertise.adsession;

public final class AdSessionConfiguration {

    final CreativeType creativeType;

    private AdSessionConfiguration(CreativeType creativeType) {
        this.creativeType = creativeType;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
                                                                      Owner impressionOwner, Owner mediaEventsOwner,
                                                                      boolean isolateVerificationScripts) {
        if (creativeType == null || impressionType == null || impressionOwner == null || impressionOwner == Owner.NONE) {
            throw new IllegalArgumentException("Creative type, impression type and a native impression owner are required");
        }
        // Only the creative type is kept, whereas the OM SDK's configuration also keeps impression
        // type, both owners and the isolation flag.
        return new AdSessionConfiguration(creativeType);
    }

    public CreativeType getCreativeType() {
        return creativeType;
    }
}
