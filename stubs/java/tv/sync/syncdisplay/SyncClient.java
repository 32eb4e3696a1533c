// Stand-in for SyncDisplay's SyncClient (tv.sync.syncdisplay, not served on Maven Central): the client starts for a well-formed app id and
// http(s) API URL and then shows a blank synced ad in its view; anything else leaves it stopped. Audio buffers are taken only with buffer injection on.
package tv.sync.syncdisplay;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import tv.sync.syncdisplay.display.DisplayPermissionDelegate;

public class SyncClient {

    private static boolean started;
    private static ViewGroup view;
    private static Options options;
    private static DisplayPermissionDelegate displayPermission;
    private static long audioBytes;

    public static boolean isStarted() {
        return started;
    }

    public static void setView(ViewGroup view) {
        SyncClient.view = view;
    }

    public static void start(Context context, String appId, String apiUrl, Options options, ViewGroup view) {
        String scheme = apiUrl == null ? null : Uri.parse(apiUrl).getScheme();
        if (context == null || appId == null || appId.trim().isEmpty() || !("http".equals(scheme) || "https".equals(scheme))) {
            return;
        }
        SyncClient.options = options;
        SyncClient.view = view;
        view.removeAllViews();
        view.addView(new View(context));
        audioBytes = 0;
        started = true;
    }

    public static void stop() {
        if (view != null) {
            view.removeAllViews();
        }
        started = false;
    }

    public static void processAudioBuffer(byte[] buffer) {
        if (started && options.bufferInjection && buffer != null) {
            audioBytes += buffer.length;
        }
    }

    public static void setDisplayPermission(DisplayPermissionDelegate delegate) {
        displayPermission = delegate;
    }
}
