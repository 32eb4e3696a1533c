/*
 * Extends the SDK's base ad web view with an Open Measurement session tied to page loading, plus
 * link forwarding and attach tracking. When a page finishes loading, OmidManager creates, starts
 * and signals loaded for this view's session in that order, then the ViewObserver hears the view
 * is attached; it hears again on detach from the window. Navigations go to the OnUrlClickListener
 * only once isReady() holds.
 */
package com.soltebex.sdk.perf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltebex.sdk.perf.omid.OmidManager;
import com.soltebex.sdk.perf.omid.ViewObserver;

public class AdWebView extends com.soltebex.sdk.perf.base.AdWebView {
    private OnUrlClickListener urlListener;
    private final ViewObserver pageListener;

    public AdWebView(Context context, OnUrlClickListener urlListener, ViewObserver pageListener, boolean debugConsole) {
        super(context);

        this.urlListener = urlListener;
        this.pageListener = pageListener;

        setupWebViewClient();
    }

    private void setupWebViewClient() {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                OmidManager.getInstance().createSession(AdWebView.this);
                OmidManager.getInstance().startSession(AdWebView.this);
                OmidManager.getInstance().signalLoaded(AdWebView.this);
                if (pageListener != null) {
                    pageListener.onViewAttached(AdWebView.this);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isReady() && urlListener != null) {
                    urlListener.onUrlClicked(url);
                }
                // Returning true once ready stops the WebView from loading the URL itself; before
                // that, false lets navigation proceed in place.
                return isReady();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pageListener != null) {
            pageListener.onViewDetached(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Skips drawing entirely while either dimension is 0.
        if (getWidth() > 0 && getHeight() > 0) {
            super.draw(canvas);
        }
    }

    public interface OnUrlClickListener {
        void onUrlClicked(String url);
    }
}
