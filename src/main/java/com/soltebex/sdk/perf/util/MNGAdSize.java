/*
 * Width and height pair in dp, with factories for 50- and 90-high banners of a given width, a
 * custom rectangle and a fixed 300x250 rectangle.
 */
package com.soltebex.sdk.perf.util;

/** Size of a Perf ad in dp; a width of -1 means the width of the screen. */
public class MNGAdSize {

    private int width;
    private int height;

    public MNGAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static MNGAdSize getSolteBexHeight50Banner(int width) {
        return new MNGAdSize(width, 50);
    }

    public static MNGAdSize getSolteBexHeight90Banner(int width) {
        return new MNGAdSize(width, 90);
    }

    public static MNGAdSize getSolteBexSizeCustomRectangle(int width, int height) {
        return new MNGAdSize(width, height);
    }

    public static MNGAdSize getSolteBexSizeHeight250Rectangle() {
        return new MNGAdSize(300, 250);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Width is the only value that can change, so a width of -1 can be replaced later while the
     * height stays fixed.
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
