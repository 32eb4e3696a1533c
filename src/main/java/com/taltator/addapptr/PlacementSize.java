package com.taltator.addapptr;

/** The size a placement is created with: a fullscreen or a banner. */
public enum PlacementSize {
    Fullscreen, Banner320x53
}
