// Stand-in for the Ogury Ads SDK's banner (com.ogury.ed.OguryBannerAdView), a plain ad service: an ad unit with a size
// loads a blank view of that size, no ad unit gets no fill, no size is an error; a click reaches the listener.
package com.ogury.ed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ogury.core.OguryError;

public class OguryBannerAdView extends FrameLayout {
    private String adUnit;
    private OguryBannerAdSize adSize;
    private OguryBannerAdListener listener;

    public OguryBannerAdView(Context context) {
        super(context);
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setAdSize(OguryBannerAdSize adSize) {
        this.adSize = adSize;
    }

    public void setListener(OguryBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (adUnit == null || adUnit.isEmpty()) {
                listener.onAdError(new OguryError("No fill for ad unit " + adUnit));
            } else if (adSize == null) {
                listener.onAdError(new OguryError("Banner size not set"));
            } else {
                float density = getResources().getDisplayMetrics().density;
                setMinimumWidth((int) (adSize.width * density));
                setMinimumHeight((int) (adSize.height * density));
                setOnClickListener(view -> listener.onAdClicked());
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        listener = null;
        setOnClickListener(null);
    }
}
