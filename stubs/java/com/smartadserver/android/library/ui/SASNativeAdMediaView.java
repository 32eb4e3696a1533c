// Stand-in for Smart AdServer Display SDK's SASNativeAdMediaView (not served on Maven Central): the view a native ad's media plays in (a blank ad has none).
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASNativeAdElement;

public class SASNativeAdMediaView extends FrameLayout {

    private SASNativeAdElement nativeAdElement;

    public SASNativeAdMediaView(Context context) {
        super(context);
    }

    public void setNativeAdElement(SASNativeAdElement nativeAdElement) {
        this.nativeAdElement = nativeAdElement;
    }
}
