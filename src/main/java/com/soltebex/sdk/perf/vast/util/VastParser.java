/*
 * Parses a VAST string with the JDK DOM parser, checks that the root element is VAST, and builds
 * one MNGVastAd per direct Ad child in document order.
 */
package com.soltebex.sdk.perf.vast.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a VAST document into its ads.
 */
public class VastParser {

    private final List<MNGVastAd> ads = new ArrayList<>();

    public void parse(String xml) throws Exception {
        // Earlier results are dropped first, so a parse that throws leaves none of the previous
        // ads.
        ads.clear();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Merges CDATA sections into the surrounding text, so a url wrapped in CDATA reads as one
        // text node.
        factory.setCoalescing(true);
        Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
        Node vast = document.getDocumentElement();
        if (vast == null || !"VAST".equals(vast.getNodeName())) {
            throw new IllegalArgumentException("Not a VAST document");
        }
        for (Node adNode : VastNode.findChildren(vast, "Ad")) {
            ads.add(new MNGVastAd(adNode));
        }
    }

    /**
     * Returns the live list, which the next parse clears and refills.
     */
    public List<MNGVastAd> getAds() {
        return ads;
    }
}
