package com.taltator.addapptr;

/** The banner sizes a network adapter is asked to load. */
public enum BannerSize {
    Banner320x53, Banner300x250, Banner768x90, Banner320x100, Banner468x60
}
