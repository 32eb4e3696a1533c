/*
 * Sets up AATKit when the process starts, creates the splash fullscreen and exit banner placements
 * and keeps their ids, and passes AATKit's delegate callbacks on to every listener registered
 * under a key.
 */
package raldevel.onlineshopping.all;

import android.app.Application;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.PlacementSize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import raldevel.onlineshopping.all.listeners.AATKitEventListener;

public class MainApplication extends Application implements AATKit.Delegate {
    /**
     * Insertion order decides which listener hears a callback first; registering again under the
     * same key replaces the earlier listener.
     */
    private final Map<String, AATKitEventListener> listeners = new LinkedHashMap<>();
    private int splashFullscreenPlacementId;
    private int exitBannerPlacementId;

    @Override
    public void onCreate() {
        super.onCreate();
        // This application is passed as AATKit's delegate, and the placements are created only
        // after init.
        AATKit.init(this, this);
        splashFullscreenPlacementId = AATKit.createPlacement("Splash", PlacementSize.Fullscreen);
        exitBannerPlacementId = AATKit.createPlacement("ExitBanner", PlacementSize.Banner320x53);
    }

    public void setListener(AATKitEventListener listener, String key) {
        listeners.put(key, listener);
    }

    public void removeListener(String key) {
        listeners.remove(key);
    }

    public int getSplashFullscreenPlacementId() {
        return splashFullscreenPlacementId;
    }

    public int getExitBannerPlacementId() {
        return exitBannerPlacementId;
    }

    @Override
    public void aatkitHaveAd(int placementId) {
        // Iterates over a copy, so a listener that removes itself during the callback does not
        // break the loop.
        for (AATKitEventListener listener : new ArrayList<>(listeners.values())) {
            listener.onHaveAd(placementId);
        }
    }

    @Override
    public void aatkitNoAd(int placementId) {
        for (AATKitEventListener listener : new ArrayList<>(listeners.values())) {
            listener.onNoAd(placementId);
        }
    }

    @Override
    public void aatkitPauseForAd(int placementId) {
    }

    @Override
    public void aatkitResumeAfterAd(int placementId) {
        for (AATKitEventListener listener : new ArrayList<>(listeners.values())) {
            listener.onResumeAfterAd(placementId);
        }
    }

    @Override
    public void aatkitUserEarnedIncentive(int placementId, AATKitReward reward) {
        // Only the placement id is passed on; the reward is dropped.
        for (AATKitEventListener listener : new ArrayList<>(listeners.values())) {
            listener.onUserEarnedIncentive(placementId);
        }
    }
}
