package com.soltebex.util;

/** The kind of a native ad. */
public enum MNGDisplayType {
    /**
     * Reordering these constants changes their ordinal values.
     */
    MNGDisplayTypeContent,
    MNGDisplayTypeAppInstall
}
