/*
 * Shows a native ad full screen in a NativeAdView and reports click and close to a listener. show
 * stores the response, the image paths and the listener in statics, and onCreate reads them,
 * because the intent carries no extras; the statics therefore hold the data of the latest show
 * call. The listener survives rotation through the non-configuration instance, and finish tells it
 * the ad closed.
 */
package com.soltebex.sdk.nativead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.soltebex.sdk.appsfire.e.AdClickListener;
import com.soltebex.sdk.appsfire.nativeview.NativeAdView;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;

/** Full-screen native ad ("Download now? Yes / No"), shown by AppsfireInterstitialAd. */
public class MNGNativeAdActivity extends Activity {

    private static MNGRequestAdResponse adResponse;
    private static String iconPath;
    private static String screenshotPath;
    /**
     * Handed over by show and cleared in onCreate, so the static stops holding the listener once
     * an instance owns it.
     */
    private static AdClickListener clickListener;
    private AdClickListener listener;

    public static void show(Context context, MNGRequestAdResponse response, String icon, String screenshot, AdClickListener listener) {
        adResponse = response;
        iconPath = icon;
        screenshotPath = screenshot;
        clickListener = listener;
        Intent intent = new Intent(context, MNGNativeAdActivity.class);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a new instance after a rotation takes the listener the last one kept
        listener = getLastNonConfigurationInstance() != null ? (AdClickListener) getLastNonConfigurationInstance() : clickListener;
        clickListener = null;
        // A missing icon or screenshot path gives the view a null bitmap.
        NativeAdView view = new NativeAdView(this, adResponse,
                iconPath != null ? BitmapFactory.decodeFile(iconPath) : null,
                screenshotPath != null ? BitmapFactory.decodeFile(screenshotPath) : null,
                new AdClickListener() {
                    @Override
                    public void onAdClicked() {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                });
        if (!isFinishing()) {
            setContentView(view);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return listener;
    }

    @Override
    public void finish() {
        // The close is reported once: the listener is cleared after onAdClosed, so later finish
        // calls stay silent.
        if (listener != null) {
            listener.onAdClosed();
            listener = null;
        }
        super.finish();
    }
}
