/*
 * Base layout for a rendered creative: it starts a ViewabilityTracker on itself and passes
 * impression requests, with that tracker, to an AdViewListener. startImpressionTracking starts at
 * most one tracker until release disposes it; destroy only releases.
 */
package com.soltebex.sdk.perf.base;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;

/** Container of a rendered creative: measures its viewability and reports the impression once. */
public abstract class AdViewBase extends RelativeLayout {

    public interface AdViewListener {
        void onImpression(ViewabilityTracker tracker);
    }

    private final MNGRequestAdResponse response;
    private final AdViewListener adViewListener;
    private ViewabilityTracker tracker;

    public AdViewBase(Context context, MNGRequestAdResponse response, AdViewListener adViewListener) {
        super(context);
        this.response = response;
        this.adViewListener = adViewListener;
    }

    public void startImpressionTracking() {
        // A second call while a tracker exists does nothing, so the view is not tracked twice.
        if (tracker != null) {
            return;
        }
        tracker = new ViewabilityTracker(this, response, new ViewabilityTracker.OnImpressionListener() {
            @Override
            public void onImpressionRequested(View view) {
                if (adViewListener != null) {
                    // The tracker is passed along so the listener can schedule its finish.
                    adViewListener.onImpression(tracker);
                }
            }
        });
        tracker.start();
    }

    public void release() {
        if (tracker != null) {
            tracker.dispose();
            // Clearing the field lets a later startImpressionTracking start afresh.
            tracker = null;
        }
    }

    public void destroy() {
        release();
    }
}
