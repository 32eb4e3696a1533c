/*
 * Common contract of Perf ads: start loading, and release what they hold.
 */
package com.soltebex.sdk.perf.listener;

public interface MNGAd {
    void loadAd();
    void destroy();
}
