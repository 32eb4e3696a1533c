/*
 * VideoView that plays the given path as soon as it is built. It forwards prepared, completion,
 * error, click and start events to one VideoEventListener, and each forward is skipped when the
 * listener is null. Touch handling is a small state machine on touchState. A down records its
 * position, a move beyond the slop marks a drag, and an up reports a click only when no drag
 * happened.
 */
package com.soltebex.sdk.perf.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.VideoView;

public class TouchVideoView extends VideoView {

    private enum TouchState {FINGER_RELEASED, FINGER_TOUCHED, FINGER_DRAGGING};

    public interface VideoEventListener {
        void videoPrepared();
        void videoCompleted();
        void videoError();
        void videoClicked();
        void videoPlay();
    }

    private VideoEventListener listener;
    private TouchState touchState = TouchState.FINGER_RELEASED;


    private float touchDownX;
    private float touchDownY;
    private int touchSlop;

    public TouchVideoView(Context context, String videoUrl, VideoEventListener listener) {
        super(context);

        this.listener = listener;

        ViewConfiguration vc = ViewConfiguration.get(context);
        // Scaled touch slop is the distance in pixels a finger may travel before the motion counts
        // as a drag; it is read once, here.
        touchSlop = vc.getScaledTouchSlop();

        setupTouchListener();
        setVideoPath(videoUrl);
        setupCompletionListener();
        setupErrorListener();
        setupPreparedListener();
        setFocusable(false);
        clearFocus();
    }

    @Override
    public void start() {
        // videoPlay fires after super.start returns, on every call to start, not only the first.
        super.start();
        if (listener != null) {
            listener.videoPlay();
        }
    }

    private void setupCompletionListener() {
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (listener != null) {
                    listener.videoCompleted();
                }
            }
        });
    }

    private void setupErrorListener() {
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                if (listener != null) {
                    listener.videoError();
                }
                // Returning true marks the error as handled, so the completion callback is not
                // also triggered and the listener sees only videoError.
                return true;
            }
        });
    }

    private void setupPreparedListener() {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (listener != null) {
                    listener.videoPrepared();
                }
            }
        });
    }

    // A release that was not preceded by a drag beyond the touch slop counts as a click
    private void setupTouchListener() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = motionEvent.getX();
                        touchDownY = motionEvent.getY();
                        // A down that arrives while the state is still dragging, because no up was
                        // seen, leaves the drag in place, so the next up reports no click.
                        if (touchState == TouchState.FINGER_RELEASED) {
                            touchState =TouchState.FINGER_TOUCHED;
                        }
                        // Returning true consumes the down, so VideoView's own onTouchEvent never
                        // sees it; moves and ups return false and still reach it.
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (touchState != TouchState.FINGER_DRAGGING) {
                            touchState =TouchState.FINGER_RELEASED;
                            if (listener != null) {
                                listener.videoClicked();
                            }
                        } else {
                            touchState =TouchState.FINGER_RELEASED;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float deltaX = Math.abs(touchDownX - motionEvent.getX());
                        float deltaY = Math.abs(touchDownY - motionEvent.getY());
                        // The larger axis distance is compared with the slop: with a slop of 24,
                        // moving 30 right and 5 down gives 30 > 24 and marks a drag, while moving
                        // 20 in each direction does not.
                        if (Math.max(deltaX, deltaY) > touchSlop &&
                                (touchState == TouchState.FINGER_TOUCHED || touchState == TouchState.FINGER_DRAGGING)) {
                            touchState = TouchState.FINGER_DRAGGING;
                        }
                    default:
                        break;
                }
                return false;
            }
        });
    }
}
