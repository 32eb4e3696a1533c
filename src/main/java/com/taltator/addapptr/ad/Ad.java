package com.taltator.addapptr.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

/**
 * Base of every network adapter: AATKit sets the listener and calls load; the adapter asks its network and
 * reports through the notify… methods, which reach the listener on the main thread. A load ends once:
 * only the first loaded/failed notification counts. unload() stops the notifications and frees the network's ad.
 */
public abstract class Ad {

    public interface ExpirationListener {
        void onAdExpired();
    }

    /** What an ad tells the placement that loads it. */
    public interface Listener {
        void onAdLoaded(Ad ad);

        void onAdFailedToLoad(Ad ad, String error);

        void onPauseForAd(Ad ad);

        void onUserEarnedIncentive(Ad ad, AATKitReward reward);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private Listener listener;
    private boolean loading;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean load(Activity activity, String adId, BannerSize size, TargetingInformation targetingInformation) {
        this.activity = activity;
        loading = true;
        return true;
    }

    protected Activity getActivity() {
        return activity;
    }

    protected void notifyListenerThatAdWasLoaded() {
        if (loading) {
            loading = false;
            post(listener -> listener.onAdLoaded(this));
        }
    }

    protected void notifyListenerThatAdFailedToLoad(String error) {
        if (loading) {
            loading = false;
            post(listener -> listener.onAdFailedToLoad(this, error));
        }
    }

    protected void notifyListenerPauseForAd() {
        post(listener -> listener.onPauseForAd(this));
    }

    protected void notifyListenerThatAdWasClicked() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Ad clicked");
        }
    }

    void post(final Notification notification) {
        handler.post(() -> {
            if (listener != null) {
                notification.send(listener);
            }
        });
    }

    interface Notification {
        void send(Listener listener);
    }

    public void unload() {
        listener = null;
        loading = false;
        unloadInternal();
    }

    protected abstract void unloadInternal();
}
