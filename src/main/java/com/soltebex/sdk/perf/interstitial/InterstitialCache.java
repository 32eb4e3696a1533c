/*
 * Loads a Perf interstitial with VAST and video enabled and keeps the response until it is shown
 * and closed. Each instance has its own random listener id, used as its local broadcast action.
 * show publishes the response and that id in the statics, registers a receiver for the id once,
 * and starts the activity. Click, completion and close events come back through onAdEvent to the
 * listener. A close clears the response, so a new loadAd is needed before the next show.
 */
package com.soltebex.sdk.perf.interstitial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soltebex.sdk.perf.base.BaseAdView;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.listener.MNGInterstitialAdListener;
import com.soltebex.sdk.perf.request.AdRequestThread;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.util.AdEvent;

import java.util.UUID;

/**
 * Perf interstitial: loads the ad, then shows it in MNGInterstitialAdActivity. The activity reads the ad
 * from the two statics and reports its events back as local broadcasts on the listener id.
 */
public class InterstitialCache extends BaseAdView implements MNGAd {

    public static MNGRequestAdResponse adResponse;
    public static String adListenerId;

    /**
     * Random per instance, so two interstitials do not share a broadcast action or ownership of
     * the statics.
     */
    private final String listenerId = UUID.randomUUID().toString();
    private MNGRequestAdResponse response;
    private MNGAdListener listener;

    public InterstitialCache(Context context, String adUnitId) {
        super(context, adUnitId, 0, 0);
    }

    /** The listener; it also hears display and dismissal when it is an MNGInterstitialAdListener. */
    public void setListener(MNGAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        if (adRequest != null) {
            adRequest.cancel();
        }
        // The old response is dropped at once, so isReady is false while the new request runs.
        response = null;
        MNGRequestBuilder builder = newRequestBuilder();
        builder.enableVast();
        builder.enableVideo();
        adRequest = new AdRequestThread(builder, new AdRequestThread.RequestCallback() {
            @Override
            public void onTaskSucceed(final MNGRequestAdResponse result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        response = result;
                        if (listener != null) {
                            listener.onAdLoaded(InterstitialCache.this);
                        }
                    }
                });
            }

            @Override
            public void onTaskFailed(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(InterstitialCache.this, e);
                        }
                    }
                });
            }
        });
        adRequest.start();
    }

    /**
     * True only between a successful load and the next loadAd or close.
     */
    public boolean isReady() {
        return response != null;
    }

    public void show() {
        // Nothing happens before an ad is ready.
        if (response == null) {
            return;
        }
        adResponse = response;
        adListenerId = listenerId;
        // Registered once per instance and reused by later shows until destroy unregisters it.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onAdEvent((AdEvent) intent.getSerializableExtra("message"));
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter(listenerId));
        }
        Intent intent = new Intent(getContext(), MNGInterstitialAdActivity.class);
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
        // Displayed is reported right after startActivity returns, not when the activity has
        // drawn.
        if (listener instanceof MNGInterstitialAdListener) {
            ((MNGInterstitialAdListener) listener).onInterstitialDisplayed(this);
        }
    }

    private void onAdEvent(AdEvent event) {
        // Broadcasts without an AdEvent under "message" are ignored.
        if (event == null) {
            return;
        }
        switch (event) {
            case CLICKED:
                if (listener != null) {
                    listener.onAdClicked(this);
                }
                break;
            case COMPLETED:
                if (listener != null) {
                    listener.notfiyAdCompleted(this);
                }
                break;
            case ClOSED:
                response = null;
                // The statics are cleared only if they still belong to this instance, so closing
                // one interstitial does not erase the ad another one has since published.
                if (adListenerId != null && adListenerId.equals(listenerId)) {
                    adResponse = null;
                    adListenerId = null;
                }
                if (listener instanceof MNGInterstitialAdListener) {
                    ((MNGInterstitialAdListener) listener).onInterstitialDismissed(this);
                }
                break;
        }
    }

    public MNGRequestAdResponse getAdResponse() {
        return response;
    }

    @Override
    public void destroy() {
        // Clearing the listener first silences results already posted by a running request.
        listener = null;
        if (adRequest != null) {
            adRequest.cancel();
        }
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }
}
