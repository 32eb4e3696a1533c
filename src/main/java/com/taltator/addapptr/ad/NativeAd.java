package com.taltator.addapptr.ad;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/** Base of the native adapters: the ad's text assets by key, its branding logo, and binding to the app's views. */
public abstract class NativeAd extends Ad {
    private final Map<String, String> assets = new HashMap<>();

    protected void setAsset(String key, String value) {
        assets.put(key, value);
    }

    public abstract View getBrandingLogo();

    public abstract boolean isExpired();

    public abstract boolean isReady();

    /** Binds the ad to the app's views; the adapters register them with their network. */
    public void attachToLayout(ViewGroup rootView, View assetsWrapper, View mainImage, View iconImage) {
    }

    @Override
    protected void unloadInternal() {
        assets.clear();
    }
}
