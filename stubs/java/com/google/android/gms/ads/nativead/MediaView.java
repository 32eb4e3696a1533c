// Stand-in for Google Mobile Ads' (v20+) MediaView (play-services-ads, not served in a usable version): the view a native ad plays its video in.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
