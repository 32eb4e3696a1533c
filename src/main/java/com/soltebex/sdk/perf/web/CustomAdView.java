/*
 * Hosts a full-size WebView for a VPAID ad. Once the page has loaded, it starts the player with
 * the media url and tells the view observer. Urls the page navigates to are opened with the
 * response's click type. Events the page sends over the vpaidBridge interface become listener
 * callbacks on the main thread. After destroy, late page and bridge events do nothing.
 */
package com.soltebex.sdk.perf.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.omid.ViewObserver;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGUtils2;

/** VPAID ad: assets/www/vpaid_player.html runs the creative and reports its VPAID events to the listener. */
public class CustomAdView extends FrameLayout implements WebViewListener {

    private WebView webView;
    private MNGAdListener listener;
    private final MNGRequestAdResponse response;
    private final ViewObserver observer;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CustomAdView(Context context, MNGRequestAdResponse response, AdRenderer renderer, MNGAdListener listener, ViewObserver observer) {
        super(context);
        this.response = response;
        this.listener = listener;
        this.observer = observer;
        webView = new WebView(context);
        // The player page reaches onEvent through the name vpaidBridge; only methods marked
        // @JavascriptInterface are visible to it.
        webView.addJavascriptInterface(this, "vpaidBridge");
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MNGUtils2.setupWebView(webView, this);
    }

    @Override
    public void onPageLoaded() {
        // Guards against a page that finishes after destroy has cleared the WebView.
        if (webView == null) {
            return;
        }
        String url = response.getVastConfiguration().getMediaFile().getMediaUrl();
        // A single quote would end the JavaScript string literal, so it is percent-encoded: "it's"
        // becomes "it%27s".
        webView.loadUrl("javascript:initAd('" + url.replace("'", "%27") + "')");
        if (observer != null) {
            observer.onViewAttached(this);
        }
    }

    @Override
    public boolean onUrlClicked(String url) {
        MNGUtils2.openUrl(url, response.getClickType(), getContext());
        // Returning true keeps each url out of the player page; MNGUtils2 opens it instead.
        return true;
    }

    /** Called by the player page with the VPAID event name. */
    @JavascriptInterface
    public void onEvent(final String event) {
        // Bridge calls arrive on a WebView background thread, so the event is posted to the main
        // looper before the listener or views are touched.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is null after destroy, so events still queued at that point are
                // dropped.
                if (listener == null) {
                    return;
                }
                switch (event) {
                    case "AdStarted":
                        listener.onAdShownVpaid();
                        break;
                    case "AdClickThru":
                        String click = response.getVastConfiguration().getClickThroughUrl();
                        if (click != null) {
                            MNGUtils2.openUrl(click, response.getClickType(), getContext());
                        }
                        listener.onAdClicked(null);
                        break;
                    case "AdVideoComplete":
                    case "AdStopped":
                        // Both a completed video and a stopped ad end the ad for the listener;
                        // unknown event names match no case and are ignored.
                        listener.notfiyAdCompleted(null);
                        break;
                    case "AdError":
                        listener.onError(null, new Exception("VPAID error"));
                        break;
                }
            }
        });
    }

    public void destroy() {
        // Cleared first so that bridge events posted before the WebView goes are ignored.
        listener = null;
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
