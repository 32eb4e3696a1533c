/*
 * Reads the window size from the activity's decor view and works out the height left for content
 * below a configured top inset.
 */
package com.soltebex.sdk.perf.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.soltebex.config.AdServerConfig;

public class ViewSizeUtils {
    public static int getAvailableHeight(final Context context, final View view) {
        final int[] windowSize = getWindowSize(context);
        final int viewHeight = view.getMeasuredHeight();
        final int maxHeight = windowSize != null ? windowSize[1] : viewHeight;
        // Example: a root height of 1920 and a topInset of 80 give 1840. Without a FrameLayout
        // root, the view's measured height is used instead.
        return maxHeight - AdServerConfig.topInset;
    }

    public static FrameLayout getRootFrameLayout(final Context context) {
        final View view = getDecorView(context);
        return view instanceof FrameLayout ? (FrameLayout) view : null;
    }

    public static int[] getWindowSize(final Context context) {
        final FrameLayout root = getRootFrameLayout(context);
        if (root != null) {
            return new int[]{root.getWidth(), root.getHeight()};
        }
        return null;
    }

    public static View getDecorView(final Context context) {
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        return ((Activity) context).getWindow().getDecorView();
    }
}
