/*
 * Loads ads on the main thread. An app placement goes through reload(), keeping one Request in
 * loading and the last ad in ad; a cache placement runs one Request per BannerRequest and tracks
 * it in runningRequests until it ends. Each Request walks the rule pairs with every size, builds
 * an adapter by class name, and moves to the next pair when the adapter fails or throws. Activity
 * resume and pause, called from outside, start and stop the reload timer, and a shown fullscreen
 * ad is kept until the next resume, then unloaded.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A placement: each request asks the networks AATKit's rules give the placement's name, in order, through their
 * adapters (ad.banners.NetworkBanner, ad.fullscreens.NetworkFullscreen), and the first ad loaded serves it.
 * A placement created by the app (fullscreen or banner) tells the delegate about its ads; one created for a
 * {@link BannerCache} hands each loaded banner to the request's listener.
 */
class Placement implements BannerPlacement {
    /**
     * Thirty seconds between a banner load, or a failed attempt, and the next reload while auto
     * reload is on.
     */
    private static final long RELOAD_INTERVAL_MILLIS = 30000;

    final int id;
    private final String name;
    private final PlacementSize size;
    private final BannerConfiguration bannerConfiguration;
    private final AATKit.StatisticsListener statisticsListener;
    /**
     * Reload timers and the deferred onNoAd calls of Request all run on this main-thread handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reload = this::reload;
    /**
     * Keyed by the BannerRequest object; an entry is removed when its Request reports a loaded ad
     * or no ad.
     */
    private final Map<BannerRequest, Request> runningRequests = new HashMap<>();
    private final boolean fullscreen;
    private final FrameLayout bannerView;
    private boolean autoReload;
    /**
     * Non-null while an app placement's load runs, which blocks a second reload from starting.
     */
    private Request loading;
    private Ad ad;
    /**
     * The fullscreen ad handed out by show(), unloaded at the next activity resume.
     */
    private FullscreenAd shownAd;
    private boolean pausedForAd;

    Placement(int id, String name, PlacementSize size, BannerConfiguration bannerConfiguration,
              AATKit.StatisticsListener statisticsListener) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.bannerConfiguration = bannerConfiguration;
        this.statisticsListener = statisticsListener;
        fullscreen = size == PlacementSize.Fullscreen;
        // Only banner placements created with a size get a view to host their banners; fullscreen
        // placements and placements without a size get null.
        bannerView = size != null && !fullscreen ? new FrameLayout(AATKit.getApplication()) : null;
    }

    boolean isActivityResumed() {
        return AATKit.getResumedActivity() != null;
    }

    View getBannerView() {
        return bannerView;
    }

    void startAutoReload() {
        autoReload = true;
        reload();
    }

    void stopAutoReload() {
        autoReload = false;
        handler.removeCallbacks(reload);
    }

    void onActivityResume() {
        // Set by onPauseForAd, so the delegate hears about a resume only after a pause it was told
        // about.
        if (pausedForAd) {
            pausedForAd = false;
            AATKit.getDelegate().aatkitResumeAfterAd(id);
        }
        if (shownAd != null) {
            shownAd.unload();
            shownAd = null;
        }
        if (autoReload) {
            reload();
        }
    }

    void onActivityPause() {
        // Drops the pending reload; onActivityResume starts a new one if auto reload is on.
        handler.removeCallbacks(reload);
    }

    /** Loads a new ad unless one is loading, or a fullscreen ad waits to be shown. */
    private void reload() {
        // Removing the callback first keeps at most one reload pending, whichever path called this
        // method.
        handler.removeCallbacks(reload);
        // A fullscreen placement that holds an unshown ad loads nothing until show() takes that
        // ad.
        if (!isActivityResumed() || loading != null || (fullscreen && ad != null)) {
            return;
        }
        // A fullscreen request carries one null size; a banner maps the placement size by name, so
        // Banner320x53 becomes the BannerSize of the same name.
        loading = new Request(Collections.singletonList(fullscreen ? null : BannerSize.valueOf(size.name())), null) {
            @Override
            void onLoaded(Ad loaded) {
                loading = null;
                // The new ad replaces the previous one, which is freed first.
                if (ad != null) {
                    ad.unload();
                }
                ad = loaded;
                if (!fullscreen) {
                    bannerView.removeAllViews();
                    bannerView.addView(((BannerAd) loaded).getBannerView());
                    // A loaded fullscreen ad schedules no reload; loading starts again through
                    // onActivityResume after the ad is shown.
                    scheduleReload();
                }
                AATKit.getDelegate().aatkitHaveAd(id);
            }

            @Override
            void onNoAd(String error) {
                loading = null;
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.d(Placement.this, "No ad for placement " + name + ": " + error);
                }
                AATKit.getDelegate().aatkitNoAd(id);
                scheduleReload();
            }
        };
        loading.loadNext();
    }

    private void scheduleReload() {
        if (autoReload) {
            handler.postDelayed(reload, RELOAD_INTERVAL_MILLIS);
        }
    }

    boolean show() {
        if (!(ad instanceof FullscreenAd) || !isActivityResumed()) {
            return false;
        }
        // Moving the ad out of the ad field lets reload fetch the next one while this one is on
        // screen.
        shownAd = (FullscreenAd) ad;
        ad = null;
        return shownAd.show();
    }

    @Override
    public void countAdSpace() {
        // Counts only when the app chose manual counting and a statistics listener exists.
        if (bannerConfiguration.isManualAdSpaceCounting() && statisticsListener != null) {
            statisticsListener.countedAdSpace(id);
        }
    }

    @Override
    public void requestAd(final BannerRequest bannerRequest, final BannerRequestCompletionListener listener) {
        // With no sizes given, only Banner320x53 is requested; the set is copied into a list so
        // sizes can be picked by index.
        List<BannerSize> sizes = bannerRequest.getBannerSizes() == null || bannerRequest.getBannerSizes().isEmpty()
                ? Collections.singletonList(BannerSize.Banner320x53) : new ArrayList<>(bannerRequest.getBannerSizes());
        TargetingInformation targeting = bannerRequest.getTargetingInformation();
        // The request's content URL replaces the targeting's URL, and the targeting's keyword map
        // is kept.
        if (bannerRequest.getContentTargetingUrl() != null) {
            targeting = new TargetingInformation(targeting == null ? null : targeting.getKeywordTargetingMap(), bannerRequest.getContentTargetingUrl());
        }
        Request request = new Request(sizes, targeting) {
            @Override
            void onLoaded(Ad loaded) {
                runningRequests.remove(bannerRequest);
                listener.onRequestCompleted(new BannerPlacementLayout(AATKit.getApplication(), (BannerAd) loaded), null);
            }

            @Override
            void onNoAd(String error) {
                runningRequests.remove(bannerRequest);
                listener.onRequestCompleted(null, new BannerRequestError(error));
            }
        };
        // Stored before loadNext, so cancel can find the request while any network is loading.
        runningRequests.put(bannerRequest, request);
        request.loadNext();
    }

    @Override
    public void cancel(BannerRequest bannerRequest) {
        // Marked even when nothing runs for the request, for example after it has ended.
        bannerRequest.cancel();
        Request request = runningRequests.get(bannerRequest);
        if (request != null) {
            request.cancel();
        }
    }

    /** One request: each network of the rules with each size in turn, until an ad loads. */
    private abstract class Request implements Ad.Listener {
        /**
         * In each pair, first is the network name used to find the adapter class and second is the
         * ad id passed to load.
         */
        private final List<Pair<String, String>> networks = AATKit.getRules(name);
        private final List<BannerSize> sizes;
        private final TargetingInformation targeting;
        private int next;
        private Ad current;
        /**
         * Reported if the rules list no network; later overwritten by each failure's reason.
         */
        private String error = "No network for placement " + name;

        Request(List<BannerSize> sizes, TargetingInformation targeting) {
            this.sizes = sizes;
            this.targeting = targeting;
        }

        abstract void onLoaded(Ad ad);

        abstract void onNoAd(String error);

        void loadNext() {
            current = null;
            Activity activity = AATKit.getResumedActivity();
            // Networks are tried in outer order: with 2 networks and 3 sizes, next runs from 0 to
            // 5, and next 4 picks network 4/3 = 1 with size 4%3 = 1, so every size of one network
            // is tried before the next network.
            while (current == null && activity != null && next < networks.size() * sizes.size()) {
                Pair<String, String> network = networks.get(next / sizes.size());
                BannerSize bannerSize = sizes.get(next % sizes.size());
                next++;
                current = createAd(network.first);
                if (current != null) {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.v(Placement.this, "Placement " + name + " asks " + network.first + " (" + bannerSize + ")");
                    }
                    current.setListener(this);
                    // A throwing adapter counts as a failure: its error is kept, it is unloaded,
                    // and the loop goes on to the next pair.
                    try {
                        current.load(activity, network.second, bannerSize, targeting);
                    } catch (Exception e) {
                        error = network.first + ": " + e;
                        current.unload();
                        current = null;
                    }
                }
            }
            if (current == null) {
                // MAX_VALUE marks the request as finished, so a later cancel does nothing.
                next = Integer.MAX_VALUE;
                // Posted instead of called, so onNoAd never runs inside loadNext; without a
                // resumed activity the reason is "Activity paused".
                handler.post(() -> onNoAd(activity == null ? "Activity paused" : error));
            }
        }

        void cancel() {
            if (next == Integer.MAX_VALUE) {
                return;
            }
            error = "Request cancelled";
            if (current != null) {
                // Unloading clears the adapter's listener, so late results from it never reach
                // this request.
                current.unload();
                current = null;
            }
            next = Integer.MAX_VALUE;
            handler.post(() -> onNoAd(error));
        }

        private Ad createAd(String network) {
            // A network named N maps to class NFullscreen in the fullscreens subpackage of Ad's
            // package, or to NBanner in banners.
            String adapter = Ad.class.getPackage().getName()
                    + (fullscreen ? ".fullscreens." + network + "Fullscreen" : ".banners." + network + "Banner");
            try {
                // Any failure to find or construct the class returns null, and loadNext then tries
                // the next pair.
                return (Ad) Class.forName(adapter).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                error = "No adapter " + adapter;
                Logger.w(Placement.this, error);
                return null;
            }
        }

        @Override
        public void onAdLoaded(Ad loaded) {
            onLoaded(loaded);
        }

        @Override
        public void onAdFailedToLoad(Ad failed, String reason) {
            // Keeps this reason for the final onNoAd, frees the failed adapter and tries the next
            // pair.
            error = reason;
            failed.unload();
            loadNext();
        }

        @Override
        public void onPauseForAd(Ad ad) {
            // Remembered so that onActivityResume tells the delegate the ad is over.
            pausedForAd = true;
            AATKit.getDelegate().aatkitPauseForAd(id);
        }

        @Override
        public void onUserEarnedIncentive(Ad ad, AATKitReward reward) {
            AATKit.getDelegate().aatkitUserEarnedIncentive(id, reward);
        }
    }
}
