/*
 * Shared fixed frames for the usual banner formats, width by height in dp, from 320x50 up to
 * 728x90.
 */
package com.soltebex.util;

/** The standard banner frames. */
public class MNGAdSize {

    public static final MNGFrame MNG_BANNER = new MNGFrame(320, 50);
    public static final MNGFrame MNG_LARGE_BANNER = new MNGFrame(320, 100);
    public static final MNGFrame MNG_FULL_BANNER = new MNGFrame(468, 60);
    public static final MNGFrame MNG_LEADERBOARD = new MNGFrame(728, 90);
    public static final MNGFrame MNG_MEDIUM_RECTANGLE = new MNGFrame(300, 250);
}
