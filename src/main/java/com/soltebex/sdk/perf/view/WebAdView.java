/*
 * A frame that hosts one ad web view and loads the ad response into it as soon as it is built. It
 * reports the load, load errors and clicks to an optional listener. Markup is loaded with a
 * measurement script injected by OmidManager; when only a content URL is available, that URL is
 * loaded directly. Clicked URLs have their macros filled from the ad response before being opened.
 * destroy ends the measurement session, destroys the web view and detaches this frame from its
 * parent.
 */
package com.soltebex.sdk.perf.view;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.soltebex.sdk.perf.omid.OmidManager;
import com.soltebex.sdk.perf.omid.ViewObserver;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.AdType;
import com.soltebex.sdk.perf.util.MNGUtils2;

public class WebAdView extends FrameLayout implements AdWebView.OnUrlClickListener
{
    private AdWebView webView;
    private final ViewObserver tracker;
    private MNGRequestAdResponse adResponse;
    private AdEventListener listener;
    private Boolean forceInline;

    public interface AdEventListener
    {
        void onAdLoaded();
        void onAdError(String msg);
        void onAdShown();
        void onAdClicked();
        void onAdClosed();
    }

    /**
     * Same as the other constructor, with forceInline set to false.
     */
    public WebAdView(final Context context, MNGRequestAdResponse response, ViewObserver tracker, AdEventListener listener)
    {
        super(context);
        this.listener = listener;
        this.tracker = tracker;
        this.adResponse = response;
        this.forceInline = false;
        initWebView();
    }

    public WebAdView(final Context context, MNGRequestAdResponse response, ViewObserver tracker, AdEventListener listener, Boolean forceInline)
    {
        super(context);
        this.listener = listener;
        this.tracker = tracker;
        this.adResponse = response;
        this.forceInline = forceInline;
        initWebView();
    }

    private void initWebView()
    {
        webView = new AdWebView(this.getContext(), this, tracker, forceInline);

        // Mixed-content settings exist from API 21 on; allowing them lets an ad page served over
        // https load http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadContent();
    }

    private void notifyError(String msg)
    {
        if (listener != null)
        {
            listener.onAdError(msg);
        }
    }

    private void notifyClicked()
    {
        if (listener != null)
        {
            listener.onAdClicked();
        }
    }

    private void notifyLoaded()
    {
        if (listener != null)
        {
            listener.onAdLoaded();
        }
    }

    private void removeFromParent()
    {
        if (getParent() != null && getParent() instanceof ViewGroup)
        {
            ViewGroup parent = (ViewGroup) getParent();

            parent.removeView(this);
        }
    }

    private void loadContent()
    {
        try
        {
            String html;
            // Markup path: image ads, and responses with no content URL, load the inline content
            // against the base URL so that relative links resolve.
            if(adResponse.getFormat() == AdType.IMAGE
                    || adResponse.getContentUrl() == null
                    || "".equals(adResponse.getContentUrl()))
            {
                html = OmidManager.getInstance().injectOmidScript(webView, adResponse.getContent(), adResponse.getOmidScript(), adResponse.getOmidVerificationScriptUrl(), adResponse.getContentUrl());
                webView.loadDataWithBaseURL(adResponse.getBaseUrl(), html, "text/html;charset=utf-8", "UTF-8", null);
            }
            else
            {
                // With a content URL and no resolved markup, the page is fetched from the URL
                // itself and gets no injected script; otherwise the resolved markup is loaded like
                // inline content.
                if(adResponse.getResolvedContent() == null || adResponse.getResolvedContent().isEmpty())
                {
                    webView.loadUrl(adResponse.getContentUrl());
                }
                else
                {
                    html = OmidManager.getInstance().injectOmidScript(webView, adResponse.getResolvedContent(), adResponse.getOmidScript(), adResponse.getOmidVerificationScriptUrl(), adResponse.getContentUrl());
                    webView.loadDataWithBaseURL(adResponse.getBaseUrl(), html, "text/html;charset=utf-8", "UTF-8", null);
                }
            }

            // Fires as soon as the load call returns, before the page has finished rendering; any
            // Throwable from the steps above is reported as an error instead.
            notifyLoaded();
        }
        catch (Throwable ex)
        {
            notifyError("Exception in show content");
        }
    }

    /**
     * Failures while removing the session are ignored, so destroy still tears down the web view.
     */
    private void destroyWebView()
    {
        try
        {
            OmidManager.getInstance().removeSession(webView);
        }
        catch (Exception ex)
        {

        }
    }

    public void destroy()
    {
        if (webView != null)
        {
            // The session is removed before the web view is destroyed, because removeSession is
            // given that view. Clearing the field makes a second destroy skip straight to
            // detaching.
            destroyWebView();

            webView.destroy();

            webView = null;
        }

        removeFromParent();
    }

    @Override
    public void onUrlClicked(String url)
    {
        url = MNGUtils2.replaceMacros(url,
                adResponse.getAdId(),
                adResponse.getUrlClick(),
                adResponse.getRequestBuilder(),
                adResponse.getPlacementId());

        // A null or empty result after macro replacement opens nothing, but the click is still
        // reported.
        if (url != null && !url.isEmpty())
        {
            MNGUtils2.openUrl(url, adResponse.getClickType(), getContext());
        }

        notifyClicked();
    }
}
