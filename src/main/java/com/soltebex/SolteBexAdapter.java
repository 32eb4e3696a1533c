/*
 * An adapter holds the state of one request: its format in mAdsType, the server parameters, the
 * handler that time-outs and results run on, and one listener per format. A subclass overrides the
 * createX or loadSync methods for the formats its network serves, and it reports back through the
 * protected dispatchers; the base versions all answer false. The time-out posts mTimeOutTask on
 * mHandler, which goes through requestDidFail to the fail dispatcher for the current format. Each
 * load or fail dispatcher removes that task, while later events such as appeared, clicked or
 * closed leave it alone.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.soltebex.config.AdServerConfig;
import com.soltebex.listener.MAdvertiseRewardedVideoListener;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.MNGInfeedListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.listener.MNGSyncListener;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.util.AdRequestType;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

import java.util.HashMap;

import tv.sync.syncdisplay.display.DisplayPermissionDelegate;

/**
 * The base of the mediation adapters. A createX method returns false when the adapter can't serve the request; otherwise it
 * starts the time-out (scheduleTimer) and the network's load, whose result comes back through the dispatchers below
 * (bannerDidLoad … syncDidFail), which stop the time-out and tell the listener set for that format.
 */
public class SolteBexAdapter {

    /**
     * Computed per instance from the runtime class, so each subclass logs under its own simple
     * name.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * The server parameters given at construction.
     */
    protected HashMap<String, String> mParameters;
    protected Context mContext;
    /**
     * Never null after construction: a null handler argument falls back to one on the main looper,
     * so timers and posted results run there.
     */
    protected Handler mHandler;
    /** The time an adapter gives its network to answer, in milliseconds. */
    protected int mTimeOut;
    /**
     * Set at construction; SolteBexFactory sets it from the frame height before a banner or infeed
     * load.
     */
    protected int mPreferredHeightDP;
    /**
     * Chooses which fail dispatcher requestDidFail calls; it stays null until setRequestType is
     * called.
     */
    protected AdRequestType mAdsType;

    protected MNGBannerListener mBannerListener;
    protected MNGInterstitialListener mInterstitialListener;
    protected MNGNativeListener mNativeListener;
    protected MNGInfeedListener mInfeedListener;
    protected MAdvertiseRewardedVideoListener mRewardedVideoListener;
    protected MNGClickListener mClickListener;
    protected MNGSyncListener mSyncListener;
    /**
     * SolteBexFactory copies this from the preference before each request.
     */
    private int mAdChoicePosition;

    /**
     * Runs on mHandler when the time-out ends; a result that arrives first removes it through
     * stopTimer.
     */
    private final Runnable mTimeOutTask = new Runnable() {
        @Override
        public void run() {
            requestDidFail(new Exception("Time Out"));
        }
    };

    public SolteBexAdapter(HashMap<String, String> parameters, Context context, Handler handler, int preferredHeightDP) {
        mParameters = parameters;
        mContext = context;
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
        mPreferredHeightDP = preferredHeightDP;
        // For example, timeoutSeconds 5 gives 5000 ms. scheduleTimer does not read this field,
        // because the time-out it starts is its own argument.
        mTimeOut = AdServerConfig.timeoutSeconds * 1000;
    }

    public boolean createBanner(MNGFrame frame, MNGPreference preference) {
        // The base answer means this format isn't served, and the factory then releases this
        // adapter and asks its next server.
        return false;
    }

    public boolean createInterstitial(MNGPreference preference, boolean isFullscreen) {
        return false;
    }

    public boolean createNative(MNGPreference preference, boolean isNativeBanner) {
        return false;
    }

    public boolean createInfeed(MAdvertiseInfeedFrame frame, MNGPreference preference) {
        return false;
    }

    public boolean createRewardedVideo(MNGPreference preference) {
        return false;
    }

    public boolean loadSync(MNGPreference preference) {
        return false;
    }

    /**
     * The default show and ready answers: nothing is loaded here, so nothing is ready or shown.
     */
    public boolean displayInterstitial() {
        return false;
    }

    public boolean isInterstitialReady() {
        return false;
    }

    public boolean showRewardedVideo() {
        return false;
    }

    public boolean isRewardedVideoReady() {
        return false;
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void processSyncAudioBuffer(byte[] buffer) {
    }

    public void setSyncDisplayDelegate(DisplayPermissionDelegate delegate) {
    }

    /** Stops the time-out and forgets the listeners: nothing is told after this. */
    public void releaseMemory() {
        // mAdsType and the parameters are kept. A dispatcher called after this finds every
        // listener null and only stops the timer.
        mHandler.removeCallbacks(mTimeOutTask);
        mBannerListener = null;
        mInterstitialListener = null;
        mNativeListener = null;
        mInfeedListener = null;
        mRewardedVideoListener = null;
        mClickListener = null;
        mSyncListener = null;
    }

    /**
     * Does nothing here; the factory calls it with the device's debug setting before each request.
     */
    protected void setDebugMode(boolean debugMode) {
    }

    /** Fails the request with "Time Out" unless a result comes within the given milliseconds. */
    public void scheduleTimer(int timeout) {
        // Removing the task first keeps at most one time-out pending, so a second call restarts
        // the count: scheduleTimer(5000) at t=0 and again at t=3000 fires at t=8000.
        mHandler.removeCallbacks(mTimeOutTask);
        mHandler.postDelayed(mTimeOutTask, timeout);
    }

    private void stopTimer() {
        mHandler.removeCallbacks(mTimeOutTask);
    }

    /**
     * Must be set before a failure is dispatched, because requestDidFail does nothing while this
     * is null.
     */
    public void setRequestType(AdRequestType requestType) {
        mAdsType = requestType;
    }

    public void setBannerListener(MNGBannerListener listener) {
        mBannerListener = listener;
    }

    public void setInterstitialListener(MNGInterstitialListener listener) {
        mInterstitialListener = listener;
    }

    public void setNativeListener(MNGNativeListener listener) {
        mNativeListener = listener;
    }

    public void setInfeedListener(MNGInfeedListener listener) {
        mInfeedListener = listener;
    }

    public void setRewardedVideoListener(MAdvertiseRewardedVideoListener listener) {
        mRewardedVideoListener = listener;
    }

    public void setClickListener(MNGClickListener listener) {
        mClickListener = listener;
    }

    public void setSyncListener(MNGSyncListener listener) {
        mSyncListener = listener;
    }

    public int getAdChoicePosition() {
        return mAdChoicePosition;
    }

    public void setAdChoicePosition(int adChoicePosition) {
        mAdChoicePosition = adChoicePosition;
    }

    /** Fails the current request, in the form of its format. */
    protected void requestDidFail(Exception exception) {
        // With no known format there is no listener to tell, and the time-out is left as it is.
        if (mAdsType == null) {
            return;
        }
        switch (mAdsType) {
            case SolteBexTypeBanner:
                bannerDidFail(exception);
                break;
            case SolteBexTypeInterstitial:
                interstitialDidFail(exception);
                break;
            case SolteBexTypeInfeed:
                infeedDidFail(exception);
                break;
            case SolteBexTypeNative:
                nativeObjectDidFail(exception);
                break;
            case SolteBexTypeVideo:
                rewardedVideoError(exception);
                break;
            // SolteBexTypeSync, and any format not listed above, fails through the sync listener.
            default:
                syncDidFail(exception);
                break;
        }
    }

    /**
     * The load and fail dispatchers stop the time-out first, so a late time-out can't report a
     * failure after a result has come. The listener may be null, either never set or released, and
     * then only the timer stops.
     */
    protected void bannerDidLoad(View view, int preferredHeightDP) {
        stopTimer();
        if (mBannerListener != null) {
            mBannerListener.bannerDidLoad(view, preferredHeightDP);
        }
    }

    protected void bannerDidFail(Exception exception) {
        stopTimer();
        if (mBannerListener != null) {
            mBannerListener.bannerDidFail(exception);
        }
    }

    protected void interstitialDidLoad() {
        stopTimer();
        if (mInterstitialListener != null) {
            mInterstitialListener.interstitialDidLoad();
        }
    }

    protected void interstitialDidFail(Exception exception) {
        stopTimer();
        if (mInterstitialListener != null) {
            mInterstitialListener.interstitialDidFail(exception);
        }
    }

    /**
     * This dispatcher, the rewarded-video show events and onAdClicked leave the time-out alone,
     * and they reach the app only if the listener is set.
     */
    protected void interstitialDisappear() {
        if (mInterstitialListener != null) {
            mInterstitialListener.interstitialDisappear();
        }
    }

    protected void infeedDidLoad(View view, int preferredHeightDP) {
        stopTimer();
        if (mInfeedListener != null) {
            mInfeedListener.infeedDidLoad(view, preferredHeightDP);
        }
    }

    protected void infeedDidFail(Exception exception) {
        stopTimer();
        if (mInfeedListener != null) {
            mInfeedListener.infeedDidFail(exception);
        }
    }

    protected void nativeObjectDidLoad(MNGNativeObject nativeObject) {
        stopTimer();
        if (mNativeListener != null) {
            mNativeListener.nativeObjectDidLoad(nativeObject);
        }
    }

    protected void nativeObjectDidFail(Exception exception) {
        stopTimer();
        if (mNativeListener != null) {
            mNativeListener.nativeObjectDidFail(exception);
        }
    }

    protected void rewardedVideoLoaded() {
        stopTimer();
        if (mRewardedVideoListener != null) {
            mRewardedVideoListener.onRewardedVideoLoaded();
        }
    }

    protected void rewardedVideoError(Exception exception) {
        stopTimer();
        if (mRewardedVideoListener != null) {
            mRewardedVideoListener.onRewardedVideoError(exception);
        }
    }

    protected void rewardedVideoAppeared() {
        if (mRewardedVideoListener != null) {
            mRewardedVideoListener.onRewardedVideoAppeared();
        }
    }

    protected void rewardedVideoClosed() {
        if (mRewardedVideoListener != null) {
            mRewardedVideoListener.onRewardedVideoClosed();
        }
    }

    protected void rewardedVideoClicked() {
        if (mRewardedVideoListener != null) {
            mRewardedVideoListener.onRewardedVideoClicked();
        }
    }

    /**
     * The reward object is passed on as the network gave it.
     */
    protected void rewardedVideoCompleted(MAdvertiseVideoReward reward) {
        if (mRewardedVideoListener != null) {
            mRewardedVideoListener.onRewardedVideoCompleted(reward);
        }
    }

    protected void onAdClicked() {
        if (mClickListener != null) {
            mClickListener.onAdClicked();
        }
    }

    /**
     * The sync format's load; requestDidFail sends sync failures, and those of any unlisted
     * format, to syncDidFail below.
     */
    protected void syncDidLoad(View view) {
        stopTimer();
        if (mSyncListener != null) {
            mSyncListener.syncDidLoad(view);
        }
    }

    protected void syncDidFail(Exception exception) {
        stopTimer();
        if (mSyncListener != null) {
            mSyncListener.syncDidFail(exception);
        }
    }
}
