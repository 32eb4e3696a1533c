// Stand-in for the AdColony SDK's banner view (com.adcolony.sdk.AdColonyAdView): a blank view of the ad size; a click reaches the listener.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {

    AdColonyAdView(Context context, AdColonyAdSize size, final AdColonyAdViewListener listener) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
        setOnClickListener(view -> listener.onClicked(this));
    }

    public void destroy() {
        setOnClickListener(null);
        removeAllViews();
    }
}
