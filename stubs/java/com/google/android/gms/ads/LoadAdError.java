// Stand-in for Google Mobile Ads' (v20+) LoadAdError (play-services-ads, not served in a usable version): why an ad request got no ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
