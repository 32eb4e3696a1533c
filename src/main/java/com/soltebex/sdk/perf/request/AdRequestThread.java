/*
 * Runs one ad request off the main thread. run() fetches and parses the ad response through
 * JsonAdRequest, then fills in the extra pieces it points to, in this order: the measurement
 * script, the resolved HTML content, the prerendered VAST configuration, and a configuration from
 * the first VAST URL. The listener is read and cleared only under the thread's own lock, so
 * cancel() and the final callback never interleave. Any step that throws RequestException ends in
 * onTaskFailed instead of onTaskSucceed.
 */
package com.soltebex.sdk.perf.request;

import android.text.TextUtils;

import com.soltebex.sdk.perf.companion.VastConfigLoader;
import com.soltebex.sdk.perf.util.AdType;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;
import com.soltebex.util.UrlResolver;

import java.util.HashMap;

public class AdRequestThread extends Thread {

    private MNGRequestBuilder builder;
    private RequestCallback listener;
    /**
     * Replaced by a new loader on each configuration load; only the most recent one is kept.
     */
    private VastConfigLoader vastLoader;

    public AdRequestThread(MNGRequestBuilder builder, RequestCallback listener) {
        this.builder = builder;
        this.listener = listener;
    }

    /**
     * Returns null instead of throwing when the URL cannot be fetched, so a missing script leaves
     * the field null without failing the whole request.
     */
    private String resolveRedirect(String field) {

        try {
            return UrlResolver.resolve(field, new HashMap<String, String>()).getContent();
        } catch (Exception e) {
            return null;
        }
    }

    private String resolveContent(String field) {

        try {
            return UrlResolver.resolve(field, new HashMap<String, String>()).getContent();
        } catch (Exception e) {
            return null;
        }
    }

    private void loadVastConfiguration(MNGRequestAdResponse adResponse) throws RequestException {
        vastLoader = new VastConfigLoader();
        // Only the first VAST URL is fetched; run() calls this only when hasVastUrls() is true.
        MNGVastConfiguration vastConfiguration = vastLoader.fetch(adResponse.getVastUrls()[0], builder);
        if (vastConfiguration == null) {
            throw new RequestException("Server error");
        }
        adResponse.setVastConfiguration(vastConfiguration);
    }

    private MNGVastConfiguration loadConfiguration(MNGRequestAdResponse adResponse) throws RequestException{
        vastLoader = new VastConfigLoader();
        MNGVastConfiguration vast = null;
        if(adResponse.getContentUrl()!=null && !adResponse.getContentUrl().isEmpty()) {
            vast = vastLoader.fetch(adResponse.getContentUrl(), builder);
        }else{
            vast = vastLoader.parse(adResponse.getContent(), builder);
        }

        if (vast == null) {
            throw new RequestException("Server error");
        }

        // Example: a delay of 0 with a skip offset of 3000 gives a delay of 3; a delay of 5 with a
        // skip offset of 3000 stays 5, because 3000 is not below 5. A null skip offset never
        // changes the delay.
        int appearance = adResponse.getCloseAppearanceDelay();
        if (appearance == 0 || (vast.getSkipOffset() != null && vast.getSkipOffset() < appearance)) {
            if (vast.getSkipOffset() != null) {
                adResponse.setCloseAppearanceDelay(vast.getSkipOffset() / 1000);
            }
        }
        adResponse.setVastConfiguration(vast);
        return vast;
    }

    public void cancel() {
        // Once this returns, no callback fires, though the request itself keeps running to the
        // end.
        synchronized (this) {
            listener = null;
        }
    }

    @Override
    public void run() {

        super.run();

        try {
            MNGRequestAdResponse ret = new JsonAdRequest().execute(builder);

            if (ret.getOmidScriptUrl() != null && !TextUtils.isEmpty(ret.getOmidScriptUrl())) {
                    ret.setOmidScript(resolveRedirect(ret.getOmidScriptUrl()));

            }
            if(ret.getFormat() == AdType.HTML && !TextUtils.isEmpty(ret.getContentUrl())) {
                ret.setResolvedContent(resolveContent(ret.getContentUrl()));
            }
            if (ret.isPrerendered()) {
                loadConfiguration(ret);
            }

            // Runs after loadConfiguration, so when both apply, the configuration fetched from the
            // VAST URL replaces the prerendered one.
            if(ret.hasVastUrls()) {
                loadVastConfiguration(ret);
            }
            synchronized (this) {
                if (listener != null) {
                    listener.onTaskSucceed(ret);
                }
            }

        } catch (RequestException e) {
            synchronized (this) {
                if (listener != null) {
                    listener.onTaskFailed(e);
                }
            }

        }
    }

    public interface RequestCallback {
        void onTaskSucceed(MNGRequestAdResponse response);
        void onTaskFailed(Exception exc);
    }
}
