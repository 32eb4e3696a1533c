// Stand-in for Google Mobile Ads' (v20+) VideoController (play-services-ads, not served in a usable version): the stand-in's blank ads carry no video.
package com.google.android.gms.ads;

public class VideoController {

    public boolean hasVideoContent() {
        return false;
    }
}
