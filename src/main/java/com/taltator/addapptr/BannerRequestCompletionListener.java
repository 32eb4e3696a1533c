package com.taltator.addapptr;

/** Hears the end of a {@link BannerRequest}: the loaded banner, or null and the error. */
public interface BannerRequestCompletionListener {
    void onRequestCompleted(BannerPlacementLayout layout, BannerRequestError error);
}
