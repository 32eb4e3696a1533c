package com.soltebex.sdk.nativead;

import android.content.Context;
import android.widget.ImageView;

import com.soltebex.sdk.perf.view.BitmapSafeImageView;

/** Media view of a native ad: shows the ad's cover image (its first screenshot). */
public class MAdvertiseNativeMedia extends BitmapSafeImageView {

    public MAdvertiseNativeMedia(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
