package com.soltebex.listener;

import android.view.View;

/** Results of a SyncDisplay (TV/radio-synced) ad. */
public interface MNGSyncListener {

    void syncDidLoad(View view);

    void syncDidFail(Exception exception);
}
