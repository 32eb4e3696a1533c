package com.soltebex.sdk.perf.vast.util;

import org.w3c.dom.Node;

import java.util.List;

/**
 * A Wrapper ad: the url of the VAST it wraps, plus its own impressions, errors and creatives.
 */
public class VastWrapperAd extends VastNode {

    private final CreativeList creatives;
    private final List<MNGTracker> errorTrackers;

    public VastWrapperAd(Node node) {
        super(node);
        creatives = new CreativeList(findChild(node, "Creatives"));
        errorTrackers = getTrackers(node, "Error");
    }

    public String getAdTagUri() {
        return getText(findChild(node, "VASTAdTagURI"));
    }

    public CreativeList getCreatives() {
        return creatives;
    }

    public List<MNGTracker> getImpressionTrackers() {
        return getTrackers(node, "Impression");
    }

    // one list of error trackers: handed down to the wrapped ads and kept on the result, each fired once
    public List<MNGTracker> getErrorTrackers() {
        return errorTrackers;
    }

    public List<MNGTracker> getTrackers() {
        return errorTrackers;
    }
}
