/*
 * Carries the options of one banner request and a cancelled flag; the delegate is fixed when the
 * request is built, while sizes, targeting and content URL may be set before a placement gets the
 * request.
 */
package com.taltator.addapptr;

import com.taltator.addapptr.module.TargetingInformation;

import java.util.Set;

/** The parameters of one banner request: sizes, targeting, content URL; cancelled by its placement. */
public class BannerRequest {
    private final BannerRequestDelegate delegate;
    private Set<BannerSize> bannerSizes;
    private TargetingInformation targetingInformation;
    private String contentTargetingUrl;
    private boolean cancelled;

    public BannerRequest(BannerRequestDelegate delegate) {
        this.delegate = delegate;
    }

    public BannerRequestDelegate getDelegate() {
        return delegate;
    }

    /**
     * Null or empty makes a Placement ask for Banner320x53 alone.
     */
    public Set<BannerSize> getBannerSizes() {
        return bannerSizes;
    }

    public void setBannerSizes(Set<BannerSize> bannerSizes) {
        this.bannerSizes = bannerSizes;
    }

    public TargetingInformation getTargetingInformation() {
        return targetingInformation;
    }

    public void setTargetingInformation(TargetingInformation targetingInformation) {
        this.targetingInformation = targetingInformation;
    }

    public String getContentTargetingUrl() {
        return contentTargetingUrl;
    }

    /**
     * When set, a Placement builds new targeting with this URL and keeps only the keywords of the
     * targeting information.
     */
    public void setContentTargetingUrl(String contentTargetingUrl) {
        this.contentTargetingUrl = contentTargetingUrl;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Package-private and set by Placement.cancel, which marks the request even when no load for
     * it is running; nothing here clears it.
     */
    void cancel() {
        cancelled = true;
    }
}
