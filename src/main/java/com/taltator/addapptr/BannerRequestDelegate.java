package com.taltator.addapptr;

/** The app's delegate of a {@link BannerRequest}, handed on from request to request. */
public interface BannerRequestDelegate {
}
