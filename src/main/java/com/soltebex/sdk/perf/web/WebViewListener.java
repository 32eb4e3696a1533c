package com.soltebex.sdk.perf.web;

/** Page events of a WebView set up by MNGUtils2.setupWebView. */
public interface WebViewListener {
    void onPageLoaded();
    boolean onUrlClicked(String url);
}
