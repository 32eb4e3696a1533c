/*
 * Decides when an ad view has been viewable long enough to count an impression, and reports
 * visible time when tracking ends. start registers a draw listener, so each draw pass calls
 * checkViewability, which samples the view and, while the sample meets the criteria, runs a
 * background thread that waits out the settings period. Interruptions bank elapsed time in
 * accumulatedMillis, so the period can be met over several stretches. Then confirmImpression
 * notifies the listener once on the main thread; finishViewability, run by dispose or a
 * scheduleFinish timer, sums the samples into one viewability event.
 */
package com.soltebex.sdk.perf.viewability.MAdvertiseViewability;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.soltebex.sdk.perf.request.MNGRequestAdResponse;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class ViewabilityTracker {

    private final View view;
    private final MNGRequestAdResponse adResponse;
    private final OnImpressionListener listener;

    /**
     * Time-ordered samples, appended only when the state differs from the last one;
     * finishViewability reads their timestamps, then clears the list.
     */
    private ArrayList<ViewabilitySample> samples = new ArrayList<>();

    private ViewTreeObserver.OnDrawListener drawListener;
    private View.OnAttachStateChangeListener attachListener;
    private Handler handler;
    private Runnable impressionRunnable;
    private Thread viewabilityThread;
    // impression confirmed
    private boolean impressionSent;
    /**
     * Lets finishViewability fire the viewability event at most once.
     */
    private boolean impressionFinished;
    /**
     * Added to by the background thread when interrupted and read by later threads' loops, hence
     * atomic.
     */
    private final AtomicLong accumulatedMillis = new AtomicLong();


    public ViewabilityTracker(View view, MNGRequestAdResponse adResponse, OnImpressionListener listener) {
        this.view = view;

        // Clears the will-not-draw flag so the view's own drawing is not skipped.
        view.setWillNotDraw(false);

        this.adResponse = adResponse;
        this.listener = listener;

    }

    private Runnable createViewabilityRunnable(final long start, final int timeout) {
        return new Runnable() {
            private void throwIfInterrupted() throws InterruptedException {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            }

            @Override
            public void run() {
                try {
                    // Busy-waits until this run's elapsed time plus banked time reaches the
                    // timeout; e.g. with a 1000 ms period, 600 ms visible then interrupted banks
                    // 600, and a later run ends after 400 ms. A timeout of 0 ends at once.
                    while (System.currentTimeMillis() - start + accumulatedMillis.get() < timeout) {
                        throwIfInterrupted();
                    }
                    // Posted to the main looper so confirmImpression changes tracker state on the
                    // UI thread, as draw callbacks do.
                    new Handler(view.getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            confirmImpression();
                        }
                    });
                } catch (InterruptedException e) {
                    accumulatedMillis.addAndGet(System.currentTimeMillis() - start);
                }
            }
        };
    }

    private void checkViewability() {

        // Sampled before the impressionSent check so samples keep recording after the impression,
        // for finishViewability's totals.
        boolean hasViewabilityNow = isViewableNow();

        if (impressionSent) {
            return;
        }

        if (hasViewabilityNow && viewabilityThread == null) {
            MAdvertiseViewabilitySettings settings = adResponse != null ? adResponse.getViewabilitySettings() : null;
            // No settings means a period of 0, so the impression is confirmed as soon as the view
            // first counts as viewable.
            int settingsPeriod = settings != null ? settings.getPeriod() : 0;
            viewabilityThread = new Thread(createViewabilityRunnable(
                    System.currentTimeMillis(),
                    settingsPeriod
            ));
            viewabilityThread.start();
        } else if (!hasViewabilityNow && viewabilityThread != null) {
            viewabilityThread.interrupt();
            viewabilityThread = null;
        }
    }

    private boolean isViewableNow() {

        if (view.getWidth() != 0 && view.getHeight() != 0 && view.isShown()) {
            ViewabilitySample sample = new ViewabilitySample(view);

            if (samples.size() > 0) {
                ViewabilitySample lastSample = samples.get(samples.size() - 1);
                // An unchanged state reuses the last sample's result instead of appending a
                // duplicate.
                if (lastSample.isSameAs(sample)) {
                    return lastSample.isCriteriaMet();
                }
            }

            samples.add(sample);

            if (adResponse != null && adResponse.getViewabilitySettings() != null) {
                return sample.meetsSettings(adResponse.getViewabilitySettings());
            }

            return sample.meetsThreshold(0, 0);
        }

        return false;
    }

    private void notifyImpressionRequested() {
        if (listener != null) {
            listener.onImpressionRequested(view);
        }
    }

    private void finishViewability() {
        if (!impressionFinished) {

            impressionFinished = true;


            if(adResponse != null) {
                long now = System.currentTimeMillis();
                int visibleTime = 0;
                // Each sample that met the criteria counts until the next sample or, for the last,
                // until now; e.g. samples at 0 (met), 2000 (not met) and 3000 (met) with now at
                // 5000 give 4000 ms visible and 5 s total.
                for (int i = 0; i < samples.size(); i++) {
                    ViewabilitySample viewabilitySample = samples.get(i);
                    if (viewabilitySample.isCriteriaMet()) {
                        if (i + 1 < samples.size()) {
                            visibleTime += samples.get(i + 1).getTimestamp() - viewabilitySample.getTimestamp();
                        } else {
                            visibleTime += now - viewabilitySample.getTimestamp();
                        }
                    }
                }

                float visiblePeriod = visibleTime / 1000f;
                float totalPeriod = samples.size() != 0 ?
                        (now - samples.get(0).getTimestamp()) / 1000f :
                        0;
                adResponse.fireViewabilityEvent(visiblePeriod, totalPeriod);
            }
            samples.clear();

            // Cancels a pending scheduleFinish callback, which matters when dispose finishes
            // first.
            if (handler != null) {
                handler.removeCallbacks(impressionRunnable);
                handler = null;
                impressionRunnable = null;
            }
        }

    }

    private void registerAttachListener() {
        if (attachListener == null) {
            attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    onViewAttached();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    stopThread();
                }
            };
        }
        // Removing before adding keeps a single registration, since onViewAttached runs on start
        // and on every attach.
        view.removeOnAttachStateChangeListener(attachListener);
        view.addOnAttachStateChangeListener(attachListener);
    }

    private void registerDrawListener() {
        if (drawListener == null) {
            drawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    checkViewability();
                }
            };
        }

        view.getViewTreeObserver().removeOnDrawListener(drawListener);

        view.getViewTreeObserver().addOnDrawListener(drawListener);
    }

    private void onViewAttached() {
        registerDrawListener();
        registerAttachListener();
    }

    private void confirmImpression(){
        if (!impressionSent) {
            impressionSent = true;

            notifyImpressionRequested();
            stopThread();
        }
    }

    private void stopThread() {
        if (viewabilityThread != null) {
            viewabilityThread.interrupt();
            viewabilityThread = null;
        }
    }


    public void scheduleFinish(int seconds) {

        // A delay of 0 schedules nothing, leaving finishing to dispose.
        if (seconds == 0 || view == null) {
            return;
        }

        handler = new Handler(view.getContext().getMainLooper());

        impressionRunnable = new Runnable() {
            @Override
            public void run() {
                finishViewability();
            }
        };

        handler.postDelayed(impressionRunnable, seconds * 1000);
    }

    public void dispose() {
        stopThread();
        finishViewability();

        if (drawListener != null) {
            view.getViewTreeObserver().removeOnDrawListener(drawListener);
            drawListener = null;
        }

        if (attachListener != null) {
            view.removeOnAttachStateChangeListener(attachListener);
            attachListener = null;
        }
    }

    /**
     * Checks once right away so a view that is already viewable starts timing without waiting for
     * a draw.
     */
    public void start() {
        onViewAttached();
        checkViewability();
    }

    public interface OnImpressionListener {
        void onImpressionRequested(View view);
    }
}
