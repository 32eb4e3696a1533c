package com.soltebex.util;

/** Whether the app a native ad promotes is free. */
public enum MNGPriceType {
    /**
     * Reordering these constants changes their ordinal values.
     */
    MNGPriceTypeFree,
    MNGPriceTypePayable
}
