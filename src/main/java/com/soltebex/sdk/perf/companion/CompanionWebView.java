/*
 * Shows a VAST companion creative in a web view and turns taps on it into click-through callbacks.
 * The constructor installs a WebViewClient before loading markup. That client sends link taps to
 * the CompanionClickListener and records when the page has finished loading, which isPageLoaded
 * reports.
 */
package com.soltebex.sdk.perf.companion;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltebex.sdk.perf.base.AdWebView;
import com.soltebex.sdk.perf.vast.util.MNGCompanionAdConfiguration;
import com.soltebex.sdk.perf.vast.util.MNGResource;

public class CompanionWebView extends AdWebView {

    /**
     * May be null, in which case a tap on a ready view is swallowed without any callback.
     */
    private CompanionClickListener clickListener;

    private MNGResource resource;

    private MNGCompanionAdConfiguration companionConfig;

    private boolean pageLoaded;

    public CompanionWebView(Context context,
                            MNGCompanionAdConfiguration companionConfig,
                            CompanionClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
        this.companionConfig = companionConfig;
        resource = companionConfig.getResource();
        setupWebViewClient();
        loadImageHtml();
    }

    public interface CompanionClickListener {
        void onCompanionClick(String url);
    }

    private void setupWebViewClient() {
        WebViewClient client = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When ready, the load is cancelled by returning true, and the configuration's
                // click-through URL goes to the listener, not the tapped link's target; when not
                // ready, the web view loads the URL itself.
                if (isReady() && clickListener != null) {
                    clickListener.onCompanionClick(companionConfig.getClickThroughUrl());
                }
                return isReady();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
            }
        };
        setWebViewClient(client);
    }

    private void loadImageHtml() {
        // Only static image creatives get markup; any other resource leaves the view empty.
        if (resource.getResourceType() == MNGResource.ResourceType.STATIC_RESOURCE &&
            resource.getCreativeType() == MNGResource.CreativeType.IMAGE) {
            String rawData = "<html><head></head><body style=\"margin:0;padding:0\"> " +
                "<a href=\"https://www.google.com/\">" +
                "<img src=\"" + TextUtils.htmlEncode(String.valueOf(resource.getUrl())) + "\" width=\"100%\" " +
                "style=\"max-width:100%;max-height:100%;\" /></a>" +
                "</body></html>";
            this.loadDataWithBaseURL(null, rawData, "text/html", "utf-8", null);
        }
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }
}
