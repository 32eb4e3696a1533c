/*
 * Takes a single snapshot of a view's on-screen state when it is constructed. It records the size
 * of the view's globally visible rectangle, the percentage of the view's own area that rectangle
 * covers, and an effective alpha combining the view's alpha with its direct parent's. The snapshot
 * is then tested either against plain percent and alpha thresholds or against a
 * MAdvertiseViewabilitySettings. Whichever test ran last is remembered for isCriteriaMet. Values
 * never refresh, so a later state needs a new sample.
 */
package com.soltebex.sdk.perf.viewability.MAdvertiseViewability;

import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

public class ViewabilitySample {
    private long timestamp;
    private Pair<Integer, Integer> size;
    private int percent;
    private float alpha;
    private boolean meetsCriteria;

    ViewabilitySample(View view) {
        timestamp = System.currentTimeMillis();
        size = measureSize(view);
        percent = computePercent(view, size);
        alpha = computeAlpha(view);
    }

    /**
     * Divides the visible area by the view's full area and truncates the result. For example,
     * 300x125 visible out of a 300x250 view gives 50. An empty visible area returns 0 before any
     * division.
     */
    private int computePercent(View view, Pair<Integer, Integer> size) {
        int viewSize = view.getWidth() * view.getHeight();
        int intersectionSize = size.first * size.second;

        if (intersectionSize == 0) {
            return 0;
        }
        float viewPortion = (float) intersectionSize / viewSize;
        return (int) (viewPortion * 100.0f);
    }

    private Pair<Integer, Integer> measureSize(View view) {
        Rect rect = new Rect();
        // The boolean result of getGlobalVisibleRect is ignored, and only the width and height of
        // the filled rectangle are kept.
        view.getGlobalVisibleRect(rect);

        return new Pair<>(rect.width(),
                rect.height());
    }

    private float computeAlpha(View view) {
        // Only the immediate parent's alpha is multiplied in, so 0.5 on the view and 0.8 on its
        // parent give 0.4. Further ancestors are not considered.
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            Float parentAlpha = ((ViewGroup) view.getParent()).getAlpha();
            return view.getAlpha() * parentAlpha;
        } else {
            return view.getAlpha();
        }
    }

    float getAlpha() {
        return alpha;
    }

    /**
     * Both comparisons are inclusive. The result overwrites meetsCriteria, so isCriteriaMet
     * reports the most recent threshold or settings check.
     */
    boolean meetsThreshold(int percentRequiredForImpression, float alphaRequiredForImpression) {
        meetsCriteria = getPercent() >= percentRequiredForImpression &&
                getAlpha() >= alphaRequiredForImpression;
        return meetsCriteria;
    }

    /**
     * Adds minimum width and height checks to the percent and alpha checks. Settings left at 0
     * pass any sample with nonnegative values.
     */
    boolean meetsSettings(MAdvertiseViewabilitySettings settings) {
        boolean meetsSizeCriteria = getWidth() >= settings.getWidth() && getHeight() >= settings.getHeight();
        boolean meetsPercentCriteria = getPercent() >= settings.getPercent();
        boolean meetsAlphaCriteria = getAlpha() >= settings.getAlpha();
        meetsCriteria = meetsSizeCriteria && meetsPercentCriteria && meetsAlphaCriteria;
        return meetsCriteria;
    }

    /**
     * Timestamps and meetsCriteria are not compared, so samples taken at different times with
     * identical geometry and alpha count as the same. Alpha is compared as exact float equality.
     */
    public boolean isSameAs(ViewabilitySample other) {
        if (other == null) {
            return false;
        }

        return getWidth() == other.getWidth() &&
                getHeight() == other.getHeight() &&
                percent == other.getPercent() &&
                alpha == other.getAlpha();
    }

    public long getTimestamp() {
        return timestamp;
    }

    int getPercent() {
        return percent;
    }

    int getHeight() {
        return size.second;
    }

    int getWidth() {
        return size.first;
    }

    boolean isCriteriaMet() {
        return meetsCriteria;
    }

    @Override
    public String toString() {
        return "{" +
                "size=" + size +
                ", percent=" + percent +
                ", alpha=" + alpha +
                '}';
    }
}
