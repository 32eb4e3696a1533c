package com.soltebex.sdk.perf.mraid;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltebex.sdk.perf.omid.ViewObserver;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.AdFormat;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.sdk.perf.view.AdWebView;

/**
 * MRAID ad: the HTML creative runs in an AdWebView with a small mraid bridge; the bridge's
 * commands (mraid://close, expand, open?url=) come back as user-gated URL loads.
 */
public class HtmlAdView extends RelativeLayout implements AdWebView.OnUrlClickListener {

    /**
     * onAdLoaded comes from attachment, onAdClicked from plain links, onAdOpened, onAdExpanded and
     * onAdClosed from bridge calls, and onAdError only when the response has neither content nor a
     * content URL.
     */
    public interface HtmlAdListener {
        void onAdLoaded();
        void onAdError(String message);
        void onAdClicked();
        void onAdOpened();
        void onAdExpanded();
        void onAdClosed();
    }

    /** Display options of an MRAID ad. */
    public static class HtmlAdConfig {
    }

    private static final String BRIDGE = "<script>window.mraid={_l:{},getVersion:function(){return '2.0';},"
            + "getState:function(){return 'default';},getPlacementType:function(){return '%s';},isViewable:function(){return true;},"
            + "addEventListener:function(e,f){(this._l[e]=this._l[e]||[]).push(f);},removeEventListener:function(e){delete this._l[e];},"
            + "open:function(u){location.href='mraid://open?url='+encodeURIComponent(u);},"
            + "expand:function(){location.href='mraid://expand';},close:function(){location.href='mraid://close';}};</script>";

    /**
     * Null once destroy has run.
     */
    private AdWebView webView;
    private HtmlAdListener listener;
    private final MNGRequestAdResponse response;

    /**
     * observer may be null; it is wrapped so the caller still gets attach and detach events while
     * attachment also reports the load.
     */
    public HtmlAdView(Context context, MNGRequestAdResponse response, final ViewObserver observer, HtmlAdListener listener, HtmlAdConfig config, AdFormat format) {
        super(context);
        this.response = response;
        this.listener = listener;
        webView = new AdWebView(context, this, new ViewObserver() {
            @Override
            public void onViewAttached(View v) {
                if (observer != null) {
                    observer.onViewAttached(v);
                }
                // Reads the field, not the constructor parameter, so a listener cleared by destroy
                // gets no late onAdLoaded.
                if (HtmlAdView.this.listener != null) {
                    HtmlAdView.this.listener.onAdLoaded();
                }
            }

            @Override
            public void onViewDetached(View v) {
                if (observer != null) {
                    observer.onViewDetached(v);
                }
            }
        }, false);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        String content = response.getContent();
        // Inline content wins when both are set, and only inline content gets the bridge, so a
        // creative loaded from its URL has no window.mraid injected here.
        if ((content == null || content.isEmpty()) && response.getContentUrl() != null && !response.getContentUrl().isEmpty()) {
            webView.loadUrl(response.getContentUrl());
        } else if (content != null && !content.isEmpty()) {
            // With INTERSTITIAL the bridge's getPlacementType returns interstitial; the bridge
            // script comes before the markup, so mraid is defined before the creative's own
            // scripts run.
            webView.loadDataWithBaseURL(response.getBaseUrl(), String.format(BRIDGE, format.getValue()) + content, "text/html", "UTF-8", null);
        } else if (listener != null) {
            listener.onAdError("MRAID ad without content");
        }
    }

    @Override
    public void onUrlClicked(String url) {
        // Null after destroy: a click then does nothing at all, not even open its URL.
        if (listener == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        if ("mraid".equals(uri.getScheme())) {
            if ("close".equals(uri.getHost())) {
                listener.onAdClosed();
            } else if ("expand".equals(uri.getHost())) {
                listener.onAdExpanded();
            } else if ("open".equals(uri.getHost()) && uri.getQueryParameter("url") != null) {
                MNGUtils2.openUrl(uri.getQueryParameter("url"), response.getClickType(), getContext());
                listener.onAdOpened();
            }
            return;
        }
        MNGUtils2.openUrl(url, response.getClickType(), getContext());
        listener.onAdClicked();
    }

    public void destroy() {
        listener = null;
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
