package com.soltebex.util;

/** The format an adapter is asked for. */
public enum AdRequestType {
    /**
     * An adapter is told one of these through setRequestType before a create call.
     */
    SolteBexTypeBanner,
    SolteBexTypeInterstitial,
    SolteBexTypeInfeed,
    SolteBexTypeNative,
    SolteBexTypeVideo,
    SolteBexTypeSync
}
