/*
 * Holds a request's keyword map and content URL for the network adapters; both are set once, in
 * the constructor.
 */
package com.taltator.addapptr.module;

import java.util.List;
import java.util.Map;

/** Targeting a request hands to the networks: keywords (key to values) and the content URL. */
public class TargetingInformation {
    private final Map<String, List<String>> keywordTargetingMap;
    private final String contentTargetingUrl;

    public TargetingInformation(Map<String, List<String>> keywordTargetingMap, String contentTargetingUrl) {
        this.keywordTargetingMap = keywordTargetingMap;
        this.contentTargetingUrl = contentTargetingUrl;
    }

    public boolean hasKeywordTargeting() {
        // False for a null or an empty map, so callers can skip keyword targeting in both cases.
        return keywordTargetingMap != null && !keywordTargetingMap.isEmpty();
    }

    public Map<String, List<String>> getKeywordTargetingMap() {
        return keywordTargetingMap;
    }

    public String getContentTargetingUrl() {
        return contentTargetingUrl;
    }
}
