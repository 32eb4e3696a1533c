// Stand-in for Amazon Publisher Services' DTBAdResponse (APS, not served on Maven Central): a bid, as the custom targeting the ad server reads.
package com.amazon.device.ads;

import java.util.List;
import java.util.Map;

public class DTBAdResponse {

    private final Map<String, List<String>> customParams;

    DTBAdResponse(Map<String, List<String>> customParams) {
        this.customParams = customParams;
    }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        return customParams;
    }
}
