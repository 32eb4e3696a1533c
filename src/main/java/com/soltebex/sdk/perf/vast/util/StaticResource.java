package com.soltebex.sdk.perf.vast.util;

import org.w3c.dom.Node;

/**
 * A companion's StaticResource: an image url and its MIME type.
 */
public class StaticResource extends VastNode {

    public StaticResource(Node node) {
        super(node);
    }

    public String getResourceUrl() {
        return getText(node);
    }

    public String getCreativeType() {
        return getAttribute(node, "creativeType");
    }

    public boolean hasContent() {
        String url = getResourceUrl();
        return url != null && !url.isEmpty();
    }
}
