// Stand-in for Google Mobile Ads' (v20+) AdManagerAdRequest (play-services-ads, not served in a usable version): the targeting an Ad Manager
// request carries (keywords, custom targeting, content URL, location, network extras). check() is the stand-in ad service: an Ad Manager ad
// unit id ("/network code/ad unit path") gets a blank ad, any other id (empty, missing) an invalid-request error.
package com.google.android.gms.ads.admanager;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.LoadAdError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdManagerAdRequest {

    private final Set<String> keywords;
    private final Bundle customTargeting;
    private final String contentUrl;
    private final Location location;
    private final Map<Class<?>, Bundle> networkExtras;

    private AdManagerAdRequest(Builder builder) {
        keywords = builder.keywords;
        customTargeting = builder.customTargeting;
        contentUrl = builder.contentUrl;
        location = builder.location;
        networkExtras = builder.networkExtras;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Location getLocation() {
        return location;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    /** Stand-in's ad service: null when the ad unit id is well-formed (a blank ad is served), else the load error. */
    public LoadAdError check(String adUnitId) {
        if (adUnitId == null || !adUnitId.matches("/\\d+(/[^/\\s]+)+")) {
            return new LoadAdError(1, "Invalid ad unit id '" + adUnitId + "'");
        }
        return null;
    }

    public static class Builder {
        private final Set<String> keywords = new HashSet<>();
        private final Bundle customTargeting = new Bundle();
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private String contentUrl;
        private Location location;

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
