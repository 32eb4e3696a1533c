package com.soltebex.sdk.perf.util;

import android.view.GestureDetector;
import android.view.View;

/** The gesture listener of InViewGestureDetector: the touch-up itself goes to the detector's TouchListener, so nothing is kept here. */
class GestureListener extends GestureDetector.SimpleOnGestureListener {

    GestureListener(View view) {
    }

    void reset() {
    }

    void onUp() {
    }
}
