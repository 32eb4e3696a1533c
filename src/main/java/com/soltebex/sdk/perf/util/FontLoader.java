/*
 * Process-wide cache of typefaces keyed by asset path, reached through a lazily created singleton.
 * Both the getter and loadFont are synchronized, so concurrent callers share one instance and one
 * map.
 */
package com.soltebex.sdk.perf.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Loads typefaces from the assets once; a missing font falls back to the default typeface. */
public class FontLoader {

    private static FontLoader instance;
    private final Map<String, Typeface> fonts = new HashMap<>();

    public static synchronized FontLoader getInstance() {
        if (instance == null) {
            instance = new FontLoader();
        }
        return instance;
    }

    public synchronized Typeface loadFont(Context context, String path) {
        Typeface typeface = fonts.get(path);
        if (typeface == null) {
            try {
                // A missing or unreadable asset throws a RuntimeException; DEFAULT is then cached
                // under that path, so the failed load is not retried.
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            fonts.put(path, typeface);
        }
        return typeface;
    }
}
