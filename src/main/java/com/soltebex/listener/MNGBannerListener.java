/*
 * Banner results: the view with its preferred dp height, a failure, or a frame to resize to.
 */
package com.soltebex.listener;

import android.view.View;

import com.soltebex.util.MNGFrame;

public interface MNGBannerListener {

    void bannerDidLoad(View view, int preferredHeightDP);

    void bannerDidFail(Exception exception);

    void bannerResize(MNGFrame frame);
}
