package com.taltator.addapptr;

/** A banner placement that loads a banner per request, as a {@link BannerCache} uses it. */
public interface BannerPlacement {
    void countAdSpace();

    void requestAd(BannerRequest request, BannerRequestCompletionListener listener);

    void cancel(BannerRequest request);
}
