package com.soltebex.sdk.perf.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view-aware detector to check if a touch is within a provided view.
 */
public class InViewGestureDetector extends GestureDetector {

	public interface TouchListener {
		void onTouchUp();
	}
	private final View view;
	private GestureListener gestureListener;
	private TouchListener listener;

	public InViewGestureDetector(Context c, View v) {
		this(c, v, new GestureListener(v));
	}

	private InViewGestureDetector(Context context, View view, GestureListener listener) {
		super(context, listener);
		this.gestureListener = listener;
		this.view = view;
		setIsLongpressEnabled(false);
	}

	private boolean isInsideView(MotionEvent ev, final View v) {
		// 1. Is event null or view is null? then not inside
		if(ev != null && v != null) {
			// if the event is within the bounds, then it is inside
			float x = ev.getX();
			float y = ev.getY();

			return x >= 0 && x <= v.getWidth() &&
					y >= 0 && y <= v.getHeight();

		}

		return false;
	}

	void cancel() {
		this.gestureListener.reset();
	}

	public void handleEvent(MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_UP:
				if(listener != null) {
					listener.onTouchUp();
				}
				this.gestureListener.onUp();
				break;
			case MotionEvent.ACTION_DOWN:
				onTouchEvent(motionEvent);
				break;
			case MotionEvent.ACTION_MOVE:
				if(!isInsideView(motionEvent, view)) {
					cancel();
					break;
				}
				onTouchEvent(motionEvent);
				break;
		}
	}

	public void setListener(TouchListener listener) {
		this.listener = listener;
	}
}
