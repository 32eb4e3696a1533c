/*
 * Wraps a VAST InLine element: its Creatives child is wrapped in a CreativeList once, at
 * construction, while impression URLs, error URLs and the verification are read from the node on
 * each call.
 */
package com.soltebex.sdk.perf.vast.util;

import org.w3c.dom.Node;

import java.util.List;

/**
 * An InLine ad: impressions, errors, creatives and the OM verification.
 */
public class VastInlineAd extends VastNode {

    private final CreativeList creatives;

    public VastInlineAd(Node node) {
        super(node);
        creatives = new CreativeList(findChild(node, "Creatives"));
    }

    public CreativeList getCreatives() {
        return creatives;
    }

    public List<MNGTracker> getImpressionTrackers() {
        return getTrackers(node, "Impression");
    }

    // the ad's error urls
    public List<MNGTracker> getTrackers() {
        return getTrackers(node, "Error");
    }

    public MAdvertiseVerification getVerification() {
        // A single Verification is read; a null from findChild at either level returns null.
        Node verification = findChild(findChild(node, "AdVerifications"), "Verification");
        if (verification == null) {
            return null;
        }
        // The script URL comes from the JavaScriptResource text and the vendor from the
        // Verification's vendor attribute.
        return new MAdvertiseVerification(getText(findChild(verification, "JavaScriptResource")),
                getAttribute(verification, "vendor"),
                getText(findChild(verification, "VerificationParameters")));
    }
}
