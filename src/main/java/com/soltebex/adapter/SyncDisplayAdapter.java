/*
 * Connects a display-sync client to the SolteBexAdapter contract. loadSync builds a full-size
 * FrameLayout, hands it to SyncClient, restarts the client with settings read from mParameters,
 * and reports the outcome through syncDidLoad or syncDidFail. SyncClient is reached only through
 * static calls, so its started state is shared: a new load stops any session that is already
 * running. Audio buffers and the display-permission delegate are passed straight through to the
 * client.
 */
package com.soltebex.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltebex.SolteBexAdapter;
import com.soltebex.exceptions.MAdvertiseException;
import com.soltebex.util.MNGPreference;

import java.util.HashMap;

import tv.sync.syncdisplay.Options;
import tv.sync.syncdisplay.SyncClient;
import tv.sync.syncdisplay.display.DisplayPermissionDelegate;

public class SyncDisplayAdapter extends SolteBexAdapter {
    public SyncDisplayAdapter(HashMap<String, String> params, Context context, Handler handler, int preferredHeightDP) {
        super(params, context, handler, preferredHeightDP);
    }

    private ViewGroup createLayout() {
        FrameLayout layout = new FrameLayout(this.mContext);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * Stopping first means start always runs on an idle client; success is judged by reading
     * isStarted back afterwards, not by anything start returns.
     */
    private boolean startSync(SyncParams params, ViewGroup layout) {
        if (SyncClient.isStarted()) {
            SyncClient.stop();
        }
        SyncClient.start(this.mContext, params.appId, params.apiUrl, params.options, layout);
        return SyncClient.isStarted();
    }

    @Override
    public boolean loadSync(MNGPreference adPreferences) {
        ViewGroup layout = createLayout();
        // The same layout is registered as the view and also passed to start, so it must exist
        // before startSync runs.
        SyncClient.setView(layout);
        if (startSync(new SyncParams(this.mParameters), layout)) {
            syncDidLoad(layout);
            return true;
        }
        syncDidFail(new MAdvertiseException("Something went wrong! SyncDisplay cannot be start"));
        return false;
    }

    @Override
    public void processSyncAudioBuffer(byte[] buffer) {
        // Buffers that arrive before a successful start, or after the client stops, are dropped.
        if (SyncClient.isStarted()) {
            SyncClient.processAudioBuffer(buffer);
        }
    }

    @Override
    public void setSyncDisplayDelegate(DisplayPermissionDelegate delegate) {
        SyncClient.setDisplayPermission(delegate);
    }

    private class SyncParams {
        protected String appId;
        protected String apiUrl;
        protected Options options;

        /**
         * appId and apiUrl are passed on unchanged, so a missing key gives null. A flag is true
         * only for the exact string "1": "true", "01" or a missing key all give false.
         */
        protected SyncParams(HashMap<String, String> params) {
            this.appId = params.get("appId");
            this.apiUrl = params.get("apiUrl");
            boolean acr = "1".equals(params.get("acr"));
            boolean bufferInjection = "1".equals(params.get("bufferInjection"));
            this.options = new Options.Builder(SyncDisplayAdapter.this.mContext).setAcr(acr).setBufferInjection(bufferInjection).build();
        }
    }
}
