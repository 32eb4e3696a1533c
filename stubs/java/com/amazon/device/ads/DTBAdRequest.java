// Stand-in for Amazon Publisher Services' DTBAdRequest (APS, not served on Maven Central): asks a bid for its slots. With the SDK
// started with an app key (AdRegistration) and every slot named, it answers on the main thread a bid whose targeting names the bid
// ("amzn_b", a new id) and the slots' sizes ("amznslots", "WxH", "interstitial" for a full-screen slot); otherwise it fails.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DTBAdRequest {

    private final List<DTBAdSize> sizes = new ArrayList<>();

    public void setSizes(DTBAdSize... adSizes) {
        sizes.clear();
        Collections.addAll(sizes, adSizes);
    }

    public void loadAd(final DTBAdCallback callback) {
        AdError error = null;
        List<String> slots = new ArrayList<>();
        if (AdRegistration.appKey() == null || AdRegistration.appKey().trim().isEmpty()) {
            error = new AdError(AdError.ErrorCode.REQUEST_ERROR, "SDK not started with an app key");
        } else if (sizes.isEmpty()) {
            error = new AdError(AdError.ErrorCode.REQUEST_ERROR, "No slot");
        }
        for (DTBAdSize size : sizes) {
            if (size.getSlotUUID() == null || size.getSlotUUID().trim().isEmpty()) {
                error = new AdError(AdError.ErrorCode.NO_FILL, "No bid for an unnamed slot");
            }
            slots.add(size instanceof DTBAdSize.DTBInterstitialAdSize ? "interstitial" : size.getWidth() + "x" + size.getHeight());
        }
        final AdError failure = error;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        params.put("amzn_b", Collections.singletonList(UUID.randomUUID().toString()));
        params.put("amznslots", slots);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) {
                callback.onFailure(failure);
            } else {
                callback.onSuccess(new DTBAdResponse(params));
            }
        });
    }
}
