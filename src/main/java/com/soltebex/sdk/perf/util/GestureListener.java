package com.soltebex.sdk.perf.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Follows one gesture on a view: pressed from the finger down until it is lifted or leaves the view. */
class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private final View view;
    private boolean pressed;

    GestureListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        pressed = true;
        return true;
    }

    void reset() {
        pressed = false;
    }

    void onUp() {
        pressed = false;
    }
}
