package com.taltator.addapptr;

/** The networks whose consent AATKit keeps apart from the IAB consent string. */
public enum AdNetwork {
    /**
     * The only constant; renaming it changes its name() and valueOf() lookup.
     */
    BLUESTACK
}
