/*
 * Builds an overlay whose bottom layer is a transparent view that consumes every touch reaching
 * it, with one CountdownView close button on top, placed by an AdPosition. Both addView overrides
 * insert content at index 1, so ads sit between the blocker and the button and the button stays
 * drawn last. Button taps go to the OnCloseListener. The other public methods show, hide or
 * reposition the button.
 */
package com.soltebex.sdk.perf.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.sdk.perf.util.AdPosition;
import com.soltebex.sdk.perf.util.MNGUtils2;

public class AdOverlayLayout extends RelativeLayout {

    private CountdownView closeButton;

    /**
     * Null until setOnCloseListener is called; the click handler checks for null, so taps before
     * then do nothing.
     */
    private OnCloseListener closeListener;

    private AdPosition closePosition;

    public  AdOverlayLayout(Context context, String buttonImageURL, AdPosition closePosition, boolean closeButtonHidden){
        super(context);
        addTouchBlocker();
        this.closePosition = closePosition;
        closeButton = createCloseButton(closePosition,buttonImageURL,closeButtonHidden);
    }

    private CountdownView createCloseButton(AdPosition closePosition,String buttonImageURL, boolean closeButtonHidden){
        CountdownView countdownView = new CountdownView(getContext(), buttonImageURL);
        countdownView.setVisibility(closeButtonHidden ? View.GONE:View.VISIBLE);
        countdownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        // Uses super.addView so the button is appended after the blocker instead of going through
        // the index-1 override.
        super.addView(countdownView, MNGUtils2.createLayoutParams(closePosition));
        return countdownView;
    }

    private void addTouchBlocker() {
        View transparentLayout = new View(getContext());
        transparentLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so touches reaching this layer never pass to
                // views behind the overlay.
                return true;
            }
        });
        super.addView(transparentLayout, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void startCountdown(int countdown,final OnCountDownFinishListener listener){
        // Shown first because the button starts GONE when closeButtonHidden was true.
        closeButton.setVisibility(View.VISIBLE);
        closeButton.startCountdown(countdown, new CountdownView.CountDownListener() {
            @Override
            public void onCountDownFinish() {
                if(listener != null){
                    listener.onCountDownFinish();
                }
            }

        });
    }

    public void layoutCloseButton(AdPosition position, Rect adRect, Rect webviewRect) {
        // Keeps the unclipped bounds, because intersect below overwrites adRect in place, which
        // also changes the caller's Rect.
        Rect closeRect = new Rect(adRect);
        adRect.intersect(webviewRect);
        // Each margin is how far that edge moved when clipped to the web view; e.g. ad
        // (0,-50,300,250) and web view (0,0,320,480) clip to (0,0,300,250), giving margins 0, 50,
        // 0, 0. Without overlap intersect leaves adRect as it was and all margins are 0.
        int leftPadding = Math.abs(closeRect.left - adRect.left);
        int topPadding = Math.abs(closeRect.top - adRect.top);
        int rightPadding = Math.abs(closeRect.right - adRect.right);
        int bottomPadding = Math.abs(closeRect.bottom - adRect.bottom);
        RelativeLayout.LayoutParams layoutParams = MNGUtils2.createLayoutParams(position);
        layoutParams.setMargins(leftPadding, topPadding, rightPadding, bottomPadding);
        closeButton.setLayoutParams(layoutParams);
        // Placed but left GONE; startCountdown shows it with these margins, whereas
        // setVisibility(true) swaps in the default params for closePosition.
        closeButton.setVisibility(GONE);

    }

    @Override
    public void addView(View child) {
        // Index 1 puts the child just above the touch blocker; the close button shifts up one
        // place and stays on top.
        super.addView(child,1);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child,1,params);
    }

    public void hideCloseButton(){
        // Posted to the view's queue so the change runs on the UI thread; INVISIBLE keeps the
        // button's space in the layout, unlike GONE.
        post(new Runnable() {
            @Override
            public void run() {
                if(closeButton!=null)
                    closeButton.setVisibility(INVISIBLE);
            }
        });
    }

    public CountdownView getCloseButton() {
        return closeButton;
    }

    public void setOnCloseListener(final OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void setVisibility(boolean show) {
        if (show) {
            closeButton.setLayoutParams(MNGUtils2.createLayoutParams(closePosition));
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
        }
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnCountDownFinishListener {
        void onCountDownFinish();
    }
}
