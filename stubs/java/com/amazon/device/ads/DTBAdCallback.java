// Stand-in for Amazon Publisher Services' DTBAdCallback (APS, not served on Maven Central): a bid request's answer.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse response);
}
