/*
 * Full-screen activity that plays one video taken from the VIDEO_URL intent extra. onCreate builds
 * the view tree through getAdView, and the activity also serves as the video view's event
 * listener. A prepared event starts playback on the UI thread, while completion, error or the
 * overlay's close control end the activity. onDestroy stops any playback still running.
 */
package com.soltebex.sdk.perf.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.soltebex.sdk.perf.util.AdPosition;
import com.soltebex.sdk.perf.view.AdOverlayLayout;

public class MNGVideoPlayerActivity extends Activity implements TouchVideoView.VideoEventListener {

    private static final String TAG = "MNGVideoPlayerActivity";
    public static final String VIDEO_URL = "video_url";

    private TouchVideoView mVideoView;
    private AdOverlayLayout mCloseableContainer;

    /**
     * Builds and returns the root view, a TouchVideoView with a MediaController inside an
     * AdOverlayLayout; it also assigns both fields that onDestroy later reads.
     */
    public View getAdView() {
        mCloseableContainer = new AdOverlayLayout(this, null, AdPosition.TOPRIGHT, false);
        String url = getIntent().getStringExtra(VIDEO_URL);
        mVideoView = new TouchVideoView(this, url, this);
        MediaController mc = new MediaController(this);
        mc.setAnchorView(mVideoView);
        mc.setMediaPlayer(mVideoView);
        mVideoView.setMediaController(mc);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCloseableContainer.addView(mVideoView, layoutParams);
        mCloseableContainer.setVisibility(true);
        // Closing the overlay finishes the activity, which reaches onDestroy and stops playback
        // there.
        mCloseableContainer.setOnCloseListener(new AdOverlayLayout.OnCloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
        return mCloseableContainer;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle extras = getIntent().getExtras();
        // With no extras there is no video to show, so the activity finishes without content;
        // onDestroy's null checks cover the fields that were never assigned.
        if (extras == null) {
            finish();
        } else {
            setContentView(getAdView());
        }
    }



    @Override
    protected void onDestroy() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        if (mCloseableContainer != null) {
            mCloseableContainer.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public void videoPrepared() {
        // start is posted through runOnUiThread so the view is driven from the UI thread whatever
        // thread delivered the callback; TouchVideoView.start then calls videoPlay back, which
        // does nothing here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mVideoView.start();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void videoCompleted() {
        finish();
    }

    @Override
    public void videoError() {
        finish();
    }

    @Override
    public void videoClicked() {

    }

    @Override
    public void videoPlay() {

    }
}
