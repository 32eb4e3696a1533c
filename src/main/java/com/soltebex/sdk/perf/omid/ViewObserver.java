/*
 * Callback contract for being notified when an Android View attaches or detaches.
 */
package com.soltebex.sdk.perf.omid;

import android.view.View;

public interface ViewObserver {
    void onViewAttached(View v);
    void onViewDetached(View v);

}
