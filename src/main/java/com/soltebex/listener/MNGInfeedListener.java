/*
 * In-feed ad results: the view with its preferred dp height, or a failure.
 */
package com.soltebex.listener;

import android.view.View;

public interface MNGInfeedListener {

    void infeedDidLoad(View view, int preferredHeightDP);

    void infeedDidFail(Exception exception);
}
