// Stand-in for the IAB Open Measurement SDK (partner build com.iab.omid.library.madvertise, not served on Maven Central):
package com.iab.omid.library.madvertise.adsession;

import android.webkit.WebView;

import java.util.List;

public final class AdSessionContext {

    private AdSessionContext(Partner partner) {
        if (partner == null) {
            throw new IllegalArgumentException("Partner is null");
        }
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        if (webView == null) {
            throw new IllegalArgumentException("WebView is null");
        }
        // None of the arguments is kept here, whereas the OM SDK's context holds partner, WebView
        // and reference data for the session.
        return new AdSessionContext(partner);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJs, List<VerificationScriptResource> verificationScriptResources,
                                                                String contentUrl, String customReferenceData) {
        if (omidJs == null || omidJs.isEmpty() || verificationScriptResources == null) {
            throw new IllegalArgumentException("OM SDK JS and verification resources are required");
        }
        return new AdSessionContext(partner);
    }
}
