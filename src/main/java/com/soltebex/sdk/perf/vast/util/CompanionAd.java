/*
 * Reads one VAST Companion element on demand: each getter walks the DOM node again through the
 * VastNode helpers, so nothing is cached and every call re-reads the XML.
 */
package com.soltebex.sdk.perf.vast.util;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A Companion of CompanionAds: size, static resource, click-through and trackers.
 */
public class CompanionAd extends VastNode {

    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    public CompanionAd(Node node) {
        super(node);
    }

    public int getWidth() {
        // A null from getIntAttribute becomes 0, and so does a missing height below.
        Integer width = getIntAttribute(node, "width");
        return width == null ? 0 : width;
    }

    public int getHeight() {
        Integer height = getIntAttribute(node, "height");
        return height == null ? 0 : height;
    }

    public StaticResource getResource() {
        // Wraps whatever findChild returns even when there is no StaticResource child;
        // StaticResource.hasContent tells whether a URL exists.
        return new StaticResource(findChild(node, "StaticResource"));
    }

    public String getClickThroughUrl() {
        return getText(findChild(node, "CompanionClickThrough"));
    }

    public List<MNGTracker> getClickTrackers() {
        return getTrackers(node, "CompanionClickTracking");
    }

    public List<MNGTracker> getCreativeViewTrackers() {
        List<MNGTracker> trackers = new ArrayList<>();
        for (Node tracking : findChildren(findChild(node, "TrackingEvents"), "Tracking")) {
            // Only creativeView entries with non-empty text become trackers, kept in document
            // order.
            if ("creativeView".equals(getAttribute(tracking, "event")) && getText(tracking).length() > 0) {
                trackers.add(new MNGTracker(getText(tracking)));
            }
        }
        return trackers;
    }
}
