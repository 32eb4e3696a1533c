package com.soltebex.util;

/** The frame an in-feed ad is laid out in, in dp. */
public class MAdvertiseInfeedFrame extends MNGFrame {

    public MAdvertiseInfeedFrame(int width, int height) {
        super(width, height);
    }
}
