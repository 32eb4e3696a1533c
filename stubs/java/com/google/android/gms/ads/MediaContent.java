// Stand-in for Google Mobile Ads' (v20+) MediaContent (play-services-ads, not served in a usable version): a native ad's main media.
package com.google.android.gms.ads;

public class MediaContent {

    private final VideoController videoController = new VideoController();

    public VideoController getVideoController() {
        return videoController;
    }
}
