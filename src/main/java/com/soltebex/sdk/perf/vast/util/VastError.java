package com.soltebex.sdk.perf.vast.util;

// the VAST error codes put into the [ERRORCODE] macro
public enum VastError {
    VAST_PARSING_ERROR("100"),
    VAST_WRAPPER_TIMEOUT_ERROR("301"),
    VAST_NO_ADS_RESPONSE_ERROR("303"),
    VAST_LINEAR_AD_ERROR("400"),
    VAST_UNDEFINED_ERROR("900");

    private final String code;

    VastError(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
