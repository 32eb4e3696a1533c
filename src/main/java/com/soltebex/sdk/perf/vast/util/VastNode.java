/*
 * Wraps one DOM element of a VAST document and gives subclasses static helpers for reading it.
 * findChildren scans direct element children by exact name, and findChild takes the first of them.
 * The attribute and text readers turn a missing node or value into null, and getTrackers builds
 * one tracker per non-empty child text. Every helper accepts a null node, so lookups can be
 * chained through absent elements.
 */
package com.soltebex.sdk.perf.vast.util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of a VAST document, with the DOM helpers its subclasses read it with.
 */
public class VastNode {

    protected Node node;

    public VastNode(Node node) {
        this.node = node;
    }

    /**
     * Returns the first matching child in document order, or null when there is none or parent is
     * null.
     */
    protected static Node findChild(Node parent, String name) {
        List<Node> children = findChildren(parent, name);
        return children.isEmpty() ? null : children.get(0);
    }

    protected static List<Node> findChildren(Node parent, String name) {
        List<Node> result = new ArrayList<>();
        if (parent == null) {
            return result;
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Only direct element children count, so text and comment nodes are skipped; the name
            // must equal getNodeName exactly, prefix and case included.
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                result.add(child);
            }
        }
        return result;
    }

    protected static String getAttribute(Node node, String name) {
        if (node == null || node.getAttributes() == null) {
            return null;
        }
        Node attribute = node.getAttributes().getNamedItem(name);
        return attribute == null ? null : attribute.getNodeValue();
    }

    /**
     * A missing attribute makes trim throw and so yields null, as does text that is not a whole
     * number: " 30 " gives 30, while "3.5" or "" gives null.
     */
    protected static Integer getIntAttribute(Node node, String name) {
        try {
            return Integer.parseInt(getAttribute(node, name).trim());
        } catch (Exception e) {
            return null;
        }
    }

    // the element's text, CDATA included, trimmed
    protected static String getText(Node node) {
        if (node == null) {
            return null;
        }
        String text = node.getTextContent();
        return text == null ? null : text.trim();
    }

    // one tracker per child element of the given name that holds a url
    protected static List<MNGTracker> getTrackers(Node parent, String name) {
        List<MNGTracker> trackers = new ArrayList<>();
        for (Node child : findChildren(parent, name)) {
            String url = getText(child);
            if (url != null && !url.isEmpty()) {
                trackers.add(new MNGTracker(url));
            }
        }
        return trackers;
    }
}
