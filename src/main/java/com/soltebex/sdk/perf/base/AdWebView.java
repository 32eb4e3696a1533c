/*
 * A WebView set up for ad content, with plugins off, a transparent background, no scrollbars,
 * JavaScript on and a touch listener that records user interaction. touched becomes true on any
 * touch event, while ready becomes true only when the InViewGestureDetector reports a touch-up
 * through onTouchUp.
 */
package com.soltebex.sdk.perf.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.soltebex.sdk.perf.util.InViewGestureDetector;

import java.lang.reflect.Method;

public class AdWebView extends WebView implements InViewGestureDetector.TouchListener {

    private InViewGestureDetector touchTracker;
    private boolean touched, ready;

    public AdWebView(Context context) {
        super(context);
        enablePlugins(false);
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setWebChromeClient(new WebChromeClient());
        getSettings().setJavaScriptEnabled(true);
        setLayerType(View.LAYER_TYPE_NONE, null);
        setupTouchListener();
    }

    // WebSettings.setPluginState only exists before API 18, so it is reached by reflection
    private void enablePlugins(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        // Any reflection failure is swallowed, which leaves the plugin setting as it was.
        try {
            Class<?> pluginStateClass = Class.forName("android.webkit.WebSettings$PluginState");
            Method setPluginState = getSettings().getClass().getDeclaredMethod("setPluginState", new Class[]{pluginStateClass});
            Object pluginState = Enum.valueOf((Class<Enum>) pluginStateClass, enabled ? "ON" : "OFF");
            setPluginState.invoke(getSettings(), pluginState);
        } catch (Exception e) {
        }
    }

    private void setupTouchListener() {
        touchTracker = new InViewGestureDetector(getContext(), this);
        touchTracker.setListener(this);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchTracker.handleEvent(event);
                touched = true;
                int act = event.getAction();
                // Focus is requested on press and on release, so a tapped WebView gains focus.
                if ((act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_UP) && !v.hasFocus())
                    v.requestFocus();
                // Returning false leaves the event unconsumed, so the WebView still handles
                // scrolling and clicks itself.
                return false;
            }
        });
    }

    @Override
    public void onTouchUp() {
        ready = true;
    }

    public boolean isTouched() {
        return touched;
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public void destroy() {
        // Child views are removed and this view is detached from its parent before WebView.destroy
        // runs.
        removeAllViews();
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        super.destroy();
    }
}
