/*
 * Full-screen activity that shows an interstitial ad, taken from a subclass's getAdView and
 * wrapped in an AdOverlayLayout with a close button. The ad response and listener id come from
 * InterstitialCache or, after recreation, from the saved state. View setup is posted to the main
 * looper, and viewability tracking and an optional autoclose timer start after it. Clicks, closes
 * and completions go out as local broadcasts whose action is the listener id, and the back key is
 * ignored until the close countdown finishes.
 */
package com.soltebex.sdk.perf.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soltebex.sdk.perf.interstitial.InterstitialCache;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.AdEvent;
import com.soltebex.sdk.perf.util.AdType;
import com.soltebex.sdk.perf.util.ImpressionWebView;
import com.soltebex.sdk.perf.view.AdOverlayLayout;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAdActivity extends Activity implements AdOverlayLayout.OnCountDownFinishListener {

    /**
     * Keys written by onSaveInstanceState and read back by initData.
     */
    public static final String AD_EXTRA = "ad_extra";
    public static final String AD_LISTENER_ID_EXTRA = "ad_listener_id_extra";
    private static final String TAG = "c";

    protected MNGRequestAdResponse mAdResponse;
    protected String mAdListenerId;
    private Timer mCloseTimer;
    private ImpressionWebView mImpressionWebView;
    protected AdOverlayLayout mCloseableContainer;
    private ViewabilityTracker mImpManager;
    /**
     * Set once the close countdown ends, and until then onBackPressed does nothing.
     */
    private boolean mCanBack;

    public abstract View getAdView();

    private ViewabilityTracker.OnImpressionListener getImpRequestListener() {

        return new ViewabilityTracker.OnImpressionListener() {

            @Override
            public void onImpressionRequested(View view) {
                // When an impression is requested, the URL impressions fire, the tracker is told
                // to finish after the maximum viewability time, and an impression WebView is built
                // on the UI thread.
                mAdResponse.fireUrlImpressions();
                // The tracker may already have been disposed and nulled by onDestroy.
                if (mImpManager != null) {
                    mImpManager.scheduleFinish(mAdResponse.getMaxViewabilityTime());
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mImpressionWebView = new ImpressionWebView(BaseAdActivity.this);
                        mImpressionWebView.loadImpression(mAdResponse);
                    }
                });

            }
        };
    }

    private boolean getIsVideo() {
        // Prerendered responses count as video too, and video ads skip the countdown in
        // initCloseableContainer and start it later through starVastVideoContainer or
        // starVpaidContainer.
        return mAdResponse.isPrerendered() || mAdResponse.getFormat() == AdType.VIDEO;
    }

    private void initAdView() {
        View adView = getAdView();
        if (adView == null) {
            // This leaves mCloseableContainer null, which makes the posted setup in onCreate
            // return early.
            finish();
            return;
        }
        initCloseableContainer(adView);
    }

    private void initAutoclose() {

        // Zero turns autoclose off; otherwise the timer finishes the activity after getDuration
        // milliseconds.
        if (mAdResponse.getAutoclose() != 0) {
            mCloseTimer = new Timer();
            CloseTimerTask task = new CloseTimerTask();
            mCloseTimer.schedule(task, mAdResponse.getDuration());
        }

    }

    private void initCloseableContainer(View adView) {
        mCloseableContainer = new AdOverlayLayout(this, mAdResponse.getCloseImageUrl(), mAdResponse.getClosePosition(), getIsVideo());
        mCloseableContainer.setOnCloseListener(new AdOverlayLayout.OnCloseListener() {

            @Override
            public void onClose() {
                finish();
            }
        });
        mCloseableContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!getIsVideo())
            mCloseableContainer.startCountdown(mAdResponse.getCloseAppearanceDelay(), this);
    }

    private void initData(Bundle savedInstanceState) {
        // The cached response takes priority over saved state. If neither is present, the activity
        // finishes here and mAdResponse stays null, so the posted setup calls finish again, and
        // the isFinishing guard turns that call into a no-op.
        if (InterstitialCache.adResponse == null) {
            if (savedInstanceState == null) {
                finish();
                return;
            }
            mAdResponse = savedInstanceState.getParcelable(AD_EXTRA);
            mAdListenerId = savedInstanceState.getString(AD_LISTENER_ID_EXTRA);
        } else {
            mAdResponse = InterstitialCache.adResponse;
            mAdListenerId = InterstitialCache.adListenerId;
        }
    }

    private void initImpManager() {
        mImpManager = new ViewabilityTracker(mCloseableContainer, mAdResponse, getImpRequestListener());
        mImpManager.start();
    }

    public void closeTimer() {
        if (mCloseTimer != null)
            mCloseTimer.cancel();
    }

    @Override
    public void finish() {
        // finish can be reached from the close button, the back key, the autoclose timer and the
        // setup paths, and this guard makes sure the closed broadcast is sent only once.
        if (!isFinishing()) {
            notfiyAdClosed();
            super.finish();
        }
    }

    protected void hideInterstitialCloseButton() {
        // This and showInterstitialCloseButton need the container, which exists only after the
        // posted setup has run.
        mCloseableContainer.setVisibility(false);
    }

    protected void notfiyAdClicked() {

        // The listener id is used as the broadcast action, so only receivers registered for that
        // id get the event, and click trackers fire after the broadcast.
        Intent intent = new Intent(mAdListenerId);
        intent.putExtra("message", AdEvent.CLICKED);
        LocalBroadcastManager.getInstance(BaseAdActivity.this).sendBroadcast(intent);
        if (mAdResponse != null) {
            mAdResponse.fireClickTrackers();
        }
    }

    protected void notfiyAdClosed() {

        Intent intent = new Intent(mAdListenerId);
        intent.putExtra("message", AdEvent.ClOSED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected void notfiyAdCompleted() {

        Intent intent = new Intent(mAdListenerId);
        intent.putExtra("message", AdEvent.COMPLETED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        if (mCanBack) {
            finish();
        }
    }

    @Override
    public void onCountDownFinish() {
        // Zeroing the delay on the response means that a response saved after this point restores
        // with no countdown.
        mAdResponse.setCloseAppearanceDelay(0);
        mCanBack = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
        Handler handler = new Handler(getMainLooper());
        // Posting delays view building until after onCreate returns. initImpManager tracks the
        // container that was set as content view just before it, and the autoclose timer starts
        // last.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mAdResponse != null) {
                    initAdView();
                    if (mCloseableContainer == null) {
                        return;
                    }
                    setContentView(mCloseableContainer);
                    initImpManager();
                    initAutoclose();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mImpressionWebView != null) {
            mImpressionWebView.destroy();
            mImpressionWebView = null;
        }
        if (mImpManager != null) {
            mImpManager.dispose();
            mImpManager = null;
        }
        // The autoclose timer is cancelled so that its task cannot call finish after destruction.
        if (mCloseTimer != null)
            mCloseTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing zero for both animation ids suppresses the transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(AD_EXTRA, mAdResponse);
        outState.putString(AD_LISTENER_ID_EXTRA, mAdListenerId);
        super.onSaveInstanceState(outState);
    }

    protected void showInterstitialCloseButton() {
        mCloseableContainer.setVisibility(true);
    }

    protected void starVastVideoContainer() {
        mCloseableContainer.startCountdown(mAdResponse.getCloseAppearanceDelay(), this);
    }

    protected void starVpaidContainer() {
        // Here the countdown starts on the UI thread, whereas starVastVideoContainer starts it on
        // the caller's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCloseableContainer.startCountdown(mAdResponse.getCloseAppearanceDelay(), BaseAdActivity.this);
            }
        });
    }

    private class CloseTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's background thread.
            finish();
        }

    }
}
