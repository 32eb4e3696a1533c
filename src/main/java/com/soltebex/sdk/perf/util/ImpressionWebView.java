/*
 * WebView with JavaScript enabled that joins an ad response's impression scripts into one HTML
 * page and loads it against the response's base URL.
 */
package com.soltebex.sdk.perf.util;

import android.content.Context;
import android.webkit.WebView;

import com.soltebex.sdk.perf.request.MNGRequestAdResponse;

/** Off-screen WebView that runs an ad's impression scripts (JSON "impscript") once the ad has been seen. */
public class ImpressionWebView extends WebView {

    public ImpressionWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public void loadImpression(MNGRequestAdResponse response) {
        String[] scripts = response.getScriptImpressions();
        // With no scripts nothing is loaded, and the view stays blank.
        if (scripts == null || scripts.length == 0) {
            return;
        }
        StringBuilder html = new StringBuilder("<html><body>");
        // Scripts go in raw and in order, with no separator between them.
        for (String script : scripts) {
            html.append(script);
        }
        html.append("</body></html>");
        loadDataWithBaseURL(response.getBaseUrl(), html.toString(), "text/html", "UTF-8", null);
    }
}
