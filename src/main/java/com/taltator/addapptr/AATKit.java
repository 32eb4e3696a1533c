package com.taltator.addapptr;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** AATKit's entry point: placements by id, their auto reload, showing and the delegate's callbacks. */
public class AATKit {

    public interface Delegate {
        void aatkitHaveAd(int placementId);

        void aatkitNoAd(int placementId);

        void aatkitPauseForAd(int placementId);

        void aatkitResumeAfterAd(int placementId);

        void aatkitUserEarnedIncentive(int placementId);
    }

    private static class Placement {
        final String name;
        final PlacementSize size;
        boolean autoReload;
        boolean adReady;
        View bannerView;

        Placement(String name, PlacementSize size) {
            this.name = name;
            this.size = size;
        }
    }

    private static final List<Placement> placements = new ArrayList<>();
    private static Application application;
    private static Delegate delegate;
    private static Activity resumedActivity;
    private static Handler handler;

    public static void init(Application application, Delegate delegate) {
        AATKit.application = application;
        AATKit.delegate = delegate;
        handler = new Handler(Looper.getMainLooper());
    }

    public static int createPlacement(String name, PlacementSize size) {
        Placement placement = new Placement(name, size);
        if (size != PlacementSize.Fullscreen) {
            placement.bannerView = new FrameLayout(application);
        }
        placements.add(placement);
        return placements.size() - 1;
    }

    public static void onActivityResume(Activity activity) {
        resumedActivity = activity;
        for (int id = 0; id < placements.size(); id++) {
            if (placements.get(id).autoReload) {
                requestAd(id);
            }
        }
    }

    public static void onActivityPause(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    public static void startPlacementAutoReload(int placementId) {
        placements.get(placementId).autoReload = true;
        requestAd(placementId);
    }

    public static void stopPlacementAutoReload(int placementId) {
        placements.get(placementId).autoReload = false;
    }

    public static boolean showPlacement(int placementId) {
        Placement placement = placements.get(placementId);
        if (placement.size != PlacementSize.Fullscreen || !placement.adReady || resumedActivity == null) {
            return false;
        }
        placement.adReady = false;
        delegate.aatkitPauseForAd(placementId);
        return true;
    }

    public static View getPlacementView(int placementId) {
        return placements.get(placementId).bannerView;
    }

    /** Asks the placement's networks for an ad; with no network configured the request ends in no ad. */
    private static void requestAd(final int placementId) {
        if (resumedActivity == null || placements.get(placementId).adReady) {
            return;
        }
        handler.post(() -> delegate.aatkitNoAd(placementId));
    }
}
