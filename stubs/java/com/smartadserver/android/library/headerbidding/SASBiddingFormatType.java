// Stand-in for Smart AdServer Display SDK's SASBiddingFormatType (not served on Maven Central): the format a bid is asked for.
package com.smartadserver.android.library.headerbidding;

public enum SASBiddingFormatType {
    BANNER, INTERSTITIAL, REWARDED_VIDEO
}
