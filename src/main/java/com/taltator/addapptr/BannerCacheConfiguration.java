/*
 * Holds a banner cache's settings: the fixed placement name and banner count, a start-up flag, the
 * cache's delegate, and the request used for each refill. The copy constructor copies every field
 * by assignment, so a copy shares the same delegate and request object with the original.
 */
package com.taltator.addapptr;

/** What a {@link BannerCache} keeps: its placement's name, how many banners, the request that refills it. */
public class BannerCacheConfiguration {
    private final String placementName;
    private final int size;
    /** The least time between two banners consumed. */
    private static final long MIN_DELAY_MILLIS = 1000;
    private boolean shouldCacheAdditionalAdAtStart;
    private BannerCache.CacheDelegate delegate;
    /**
     * The default request has no delegate and no sizes, and a Placement given null or empty sizes
     * asks for Banner320x53 only.
     */
    private BannerRequest requestConfiguration = new BannerRequest(null);

    public BannerCacheConfiguration(String placementName, int size) {
        this.placementName = placementName;
        this.size = size;
    }

    public BannerCacheConfiguration(BannerCacheConfiguration configuration) {
        this(configuration.placementName, configuration.size);
        shouldCacheAdditionalAdAtStart = configuration.shouldCacheAdditionalAdAtStart;
        delegate = configuration.delegate;
        requestConfiguration = configuration.requestConfiguration;
    }

    public String getPlacementName() {
        return placementName;
    }

    public int getSize() {
        return size;
    }

    public long getMinDelayMillis() {
        return MIN_DELAY_MILLIS;
    }

    public boolean shouldCacheAdditionalAdAtStart() {
        return shouldCacheAdditionalAdAtStart;
    }

    public void setShouldCacheAdditionalAdAtStart(boolean shouldCacheAdditionalAdAtStart) {
        this.shouldCacheAdditionalAdAtStart = shouldCacheAdditionalAdAtStart;
    }

    public BannerCache.CacheDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(BannerCache.CacheDelegate delegate) {
        this.delegate = delegate;
    }

    public BannerRequest getRequestConfiguration() {
        return requestConfiguration;
    }

    public void setRequestConfiguration(BannerRequest requestConfiguration) {
        this.requestConfiguration = requestConfiguration;
    }

    @Override
    public String toString() {
        // Leaves out the delegate and the request.
        return "BannerCacheConfiguration{placementName='" + placementName + "', size=" + size
                + ", shouldCacheAdditionalAdAtStart=" + shouldCacheAdditionalAdAtStart + '}';
    }
}
