// Stand-in for Google Mobile Ads' (v20+) VideoOptions (play-services-ads, not served in a usable version): how a native ad's video plays
// (the stand-in's blank native ad has no video, so nothing reads it).
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
