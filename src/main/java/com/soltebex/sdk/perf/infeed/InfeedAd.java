/*
 * Requests an in-feed ad and shows it inside this view. loadAd starts a background request whose
 * callback stores the response and, through the inherited handler, replaces any previous
 * InfeedView child with a new one built from it. That child reports load, failure, error and click
 * back through an internal listener, which forwards each event on the handler to the listener
 * given to setInfeedListener, with this object as the ad. Impression events fire tracking URLs,
 * load an impression web view and save the ad id.
 */
package com.soltebex.sdk.perf.infeed;

import android.content.Context;
import android.view.ViewGroup;

import com.soltebex.sdk.perf.base.AdViewBase;
import com.soltebex.sdk.perf.base.BaseAdView;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.listener.MNGInfeedListener;
import com.soltebex.sdk.perf.request.AdRequestThread;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.util.AdPreferences;
import com.soltebex.sdk.perf.util.ImpressionWebView;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;

public class InfeedAd extends BaseAdView implements MNGAd {

    private Context context;
    /**
     * Current child view; it is destroyed and replaced on each successful response, and destroyed
     * and cleared by destroy.
     */
    private InfeedView infeedView;
    private MNGInfeedListener infeedListener;
    /**
     * Last successful response; null before the first response and after destroy, which
     * getPreferredHeight, showAdView and notifyClicked check for.
     */
    private MNGRequestAdResponse adResponse;
    /**
     * Web view that loads the impression for the current response; each impression destroys the
     * previous one before creating a new one.
     */
    private ImpressionWebView webView;

    public InfeedAd(Context context, String adUnitID, int requestedWidth, int requestedHeight) {
        super(context, adUnitID, requestedWidth, requestedHeight);
        this.context = context;
    }

    private AdViewBase.AdViewListener createViewListener() {
        return new AdViewBase.AdViewListener() {
            @Override
            public void onImpression(ViewabilityTracker tracker) {
                // URL impressions fire first, then the tracker, if one is given, is told to finish
                // after the response's maximum viewability time.
                adResponse.fireUrlImpressions();
                if (tracker != null) {
                    tracker.scheduleFinish(adResponse.getMaxViewabilityTime());
                }

                // The web view is created and destroyed inside a handler post, so those steps run
                // on the handler's thread rather than the caller's.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.destroy();
                        }
                        webView = new ImpressionWebView(context);
                        webView.loadImpression(adResponse);
                    }
                });

                // Stores the id of the ad that has just been counted as an impression.
                new AdPreferences(InfeedAd.this.getContext()).saveAdId(adResponse.getAdId());

            }
        };
    }

    /**
     * Each notify method posts to the handler and reads the listener inside the posted task, so a
     * listener cleared by destroy before the task runs receives nothing.
     */
    private void notifyError(final Exception e) {
        handler.post(new Runnable() {
            public void run() {
                if (infeedListener != null) {
                    infeedListener.onInfeedError(InfeedAd.this, e);
                }
            }
        });
    }

    /**
     * Bridges the child's callbacks, which carry a null ad, to the public listener with this
     * object as the ad, each one posted to the handler.
     */
    private MNGInfeedListener createInfeedListener() {
        return new MNGInfeedListener() {

            @Override
            public void onInfeedLoaded(MNGAd ad) {
                notifyLoaded();
            }

            @Override
            public void onInfeedFailed(MNGAd ad, Exception e) {
                notifyFailed(e);
            }

            @Override
            public void onInfeedError(MNGAd ad, Exception e) {
                notifyError(e);
            }

            @Override
            public void onInfeedClicked(MNGAd ad) {
                notifyClicked();
            }
        };
    }

    private void notifyFailed(final Exception e) {
        handler.post(new Runnable() {
            public void run() {
                if (infeedListener != null) {
                    infeedListener.onInfeedFailed(InfeedAd.this, e);
                }
            }
        });
    }

    private AdRequestThread.RequestCallback createRequestListener() {
        return new AdRequestThread.RequestCallback() {
            @Override
            public void onTaskSucceed(MNGRequestAdResponse result) {
                // The response is stored before showAdView so that its posted task can see it;
                // showAdView does nothing while adResponse is null.
                adResponse = result;
                showAdView();
            }

            @Override
            public void onTaskFailed(Exception e) {
                notifyFailed(e);
            }
        };
    }

    private void startRequest() {
        // Any earlier request is cancelled before a new one replaces it in adRequest.
        if (adRequest != null) {
            adRequest.cancel();
        }
        MNGRequestBuilder request = getInfeedRequest();
        adRequest = new AdRequestThread(request, createRequestListener());
        adRequest.start();
    }

    private void notifyClicked() {
        handler.post(new Runnable() {
            public void run() {
                if (infeedListener != null) {
                    infeedListener.onInfeedClicked(InfeedAd.this);
                }
                // Click trackers fire only while a response is held, and only after the listener
                // has been told.
                if (adResponse != null) {
                    adResponse.fireClickTrackers();
                }
            }
        });
    }

    private void notifyLoaded() {
        handler.post(new Runnable() {
            public void run() {
                if (infeedListener != null) {
                    infeedListener.onInfeedLoaded(InfeedAd.this);
                }
            }
        });
    }

    private void showAdView() {
        handler.post(new Runnable() {
            public void run() {
                if (adResponse != null) {
                    // The previous child is destroyed before its replacement is created and added.
                    if (infeedView != null) {
                        infeedView.destroy();
                    }
                    infeedView = new InfeedView(getContext(), adResponse, createInfeedListener(), createViewListener());
                    addView(infeedView);
                }
            }
        });
    }

    private MNGRequestBuilder getInfeedRequest() {
        MNGRequestBuilder builder = newRequestBuilder();
        builder.setAdSize(requestedWidth, requestedHeight);
        builder.measureScreen();
        builder.enableInfeed();
        builder.enableParallax();
        // Video and VAST are requested only when both requested sizes are strictly greater than
        // the values pxToDp gives for 267 and 150; a size equal to either threshold gets neither.
        if (requestedWidth > MNGUtils2.pxToDp(267.0F, getContext()) && requestedHeight > MNGUtils2.pxToDp(150.0F, getContext())) {
            builder.enableVast();
            builder.enableVideo();
        }
        return builder;
    }

    @Override
    public void destroy() {
        // Tears down the child, the pending request, the link to the parent and the impression web
        // view, then clears the listener and the response so that posted notify tasks find no
        // listener.
        if (infeedView != null) {
            infeedView.destroy();
            infeedView = null;
        }
        if (adRequest != null) {
            adRequest.cancel();
        }
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        infeedListener = null;
        adResponse = null;
    }

    public MNGRequestAdResponse getAdResponse() {
        return adResponse;
    }

    public MNGInfeedListener getInfeedListener() {
        return infeedListener;
    }

    /**
     * Height reported by the response, or 0 before any ad has loaded or after destroy.
     */
    public int getPreferredHeight() {
        return (adResponse != null) ? adResponse.getHeight() : 0;
    }

    @Override
    public void loadAd() {
        startRequest();
    }

    /**
     * Can be set before or after loadAd, because each notification reads the field only when its
     * posted task runs.
     */
    public void setInfeedListener(MNGInfeedListener infeedListener) {
        this.infeedListener = infeedListener;
    }

}
