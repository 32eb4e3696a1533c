package com.soltebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.soltebex.sdk.nativead.MNGAdChoiceView;

/** The app's native ad layout root. An adapter may wrap the app's views in its network's own view (addSubParent). */
public class MAdvertiseNativeContainer extends FrameLayout {

    private ViewGroup mSubParent;

    public MAdvertiseNativeContainer(Context context) {
        super(context);
    }

    public MAdvertiseNativeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the app's views into the given view, which becomes the container's only child. */
    public void addSubParent(View parent) {
        resetContainer();
        if (parent instanceof ViewGroup) {
            mSubParent = (ViewGroup) parent;
            while (getChildCount() > 0) {
                View child = getChildAt(0);
                removeViewAt(0);
                mSubParent.addView(child);
            }
        }
        addView(parent);
    }

    /** Adds the AdChoices icon in the preference's corner (as AdManagerAdapter reads it): 1 top left, 2 bottom right, 3 bottom left, else top right. */
    public void addAdChoice(View adChoiceView, int position) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof MNGAdChoiceView) {
                removeViewAt(i);
            }
        }
        int gravity = position == 1 ? Gravity.TOP | Gravity.LEFT : position == 2 ? Gravity.BOTTOM | Gravity.RIGHT
                : position == 3 ? Gravity.BOTTOM | Gravity.LEFT : Gravity.TOP | Gravity.RIGHT;
        addView(adChoiceView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
    }

    /** Undoes addSubParent: the app's views come back as the container's children. */
    public void resetContainer() {
        if (mSubParent != null) {
            removeView(mSubParent);
            while (mSubParent.getChildCount() > 0) {
                View child = mSubParent.getChildAt(0);
                mSubParent.removeViewAt(0);
                addView(child);
            }
            mSubParent = null;
        }
    }
}
