/*
 * Each finished page load triggers onPageLoaded, and each navigation goes to onUrlClicked, whose
 * answer decides whether the WebView loads the url.
 */
package com.soltebex.sdk.perf.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Forwards a WebView's page events to a WebViewListener. */
public class WebViewClientImpl extends WebViewClient {

    private final WebViewListener listener;

    public WebViewClientImpl(WebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (listener != null) {
            listener.onPageLoaded();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Without a listener this returns false, so the WebView loads the url itself; true means
        // the listener took it.
        return listener != null && listener.onUrlClicked(url);
    }
}
