// Stand-in for Smart AdServer Display SDK's SASAdPlacement (not served on Maven Central): site, page, format and keyword targeting.
package com.smartadserver.android.library.model;

import java.net.URL;

public class SASAdPlacement {

    private final long siteId;
    private final String pageId;
    private final long formatId;
    private final String keywordTargeting;
    private URL contentUrl;

    public SASAdPlacement(long siteId, String pageId, long formatId, String keywordTargeting) {
        this.siteId = siteId;
        this.pageId = pageId;
        this.formatId = formatId;
        this.keywordTargeting = keywordTargeting;
    }

    public void setContentUrl(URL contentUrl) {
        this.contentUrl = contentUrl;
    }

    /** The click URL of the stand-in's blank ad for this placement. */
    public String clickUrl() {
        return "https://smartadserver.example/click?siteid=" + siteId + "&pgname=" + pageId + "&fmtid=" + formatId;
    }

    /** Stand-in's ad service: null when the placement is well-formed (a blank ad is served), else the load error. */
    public Exception check() {
        if (siteId <= 0 || formatId <= 0 || pageId == null || pageId.trim().isEmpty()) {
            return new Exception("No ad for placement " + siteId + "/" + pageId + "/" + formatId);
        }
        return null;
    }
}
