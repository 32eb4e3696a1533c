package com.taltator.addapptr;

/** Why a {@link BannerRequest} ended without a banner. */
public class BannerRequestError {
    private final String message;

    BannerRequestError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
