package com.taltator.addapptr;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.module.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Class used to cache ({@link BannerPlacementLayout}s for later consumption.
 * <p>
 * BannerCache object is responsible for caching BannerPlacementLayouts separately created from the specified {@link BannerCacheConfiguration}.<br>BannerCache requests new ads from ad chain, as well as destroys them when invoked {@link #destroy} method.<br>By specifying {@link BannerPlacement} name, {@link BannerRequest} and {@code size} we are able to tell BannerCache how many ads we would like to have stored ready for immediate use in the cache, so when we need one, we can consume it with ready content without having to wait for it to be loaded.
 */
public final class BannerCache {
    private static final String BANNER_CACHE_RELOAD_INTERVAL_METADATA_TAG = "com.taltator.addapptr.banner_cache_reload_interval";
    private static final int ON_FAILED_BANNER_RELOAD_INTERVAL_DEFAULT = 10000;
    private static int onFailedBannerReloadInterval = ON_FAILED_BANNER_RELOAD_INTERVAL_DEFAULT;

    /**
     * Delegate that will be notified about cache state
     */
    public interface CacheDelegate {
        /**
         * Delegate will be called when BannerCache loads its first banner<br>Usage of this method is optional.
         */
        void firstBannerLoaded();
    }

    private final BannerCacheConfiguration configuration;
    private final BannerPlacement bannerPlacement;
    private final Handler handler = new Handler();
    // LinkedList is more suitable for Stack/Queue functionality
    private final Queue<BannerPlacementLayout> loadedBanners = new LinkedList<>();
    private final List<BannerRequest> runningRequests = new ArrayList<>();
    private final List<Runnable> bannerReloadRunnables = new ArrayList<>();
    private long consumptionTimestamp;
    private int noFills;
    private boolean shouldNotifyDelegate = true;
    private boolean destroyed;

    static void init(Application application) {
        try {
            int cacheBannerReloadInterval = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getInt(BANNER_CACHE_RELOAD_INTERVAL_METADATA_TAG);
            if (cacheBannerReloadInterval > 0) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(BannerCache.class, "Found value:" + cacheBannerReloadInterval + " for BannerCache banner reload interval.");
                }
                onFailedBannerReloadInterval = cacheBannerReloadInterval * 1000;
            } else {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(BannerCache.class, "No value for BannerCache banner reload interval found.");
                }
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(BannerCache.class, "Exception when looking for BannerCache banner reload interval in manifest", e);
            }
        }
    }

    /**
     * Initializes BannerCache with the specified configuration
     *
     * @param configuration configuration of the cache
     */
    public BannerCache(BannerCacheConfiguration configuration) {
        this(configuration, null);
    }

    public BannerCache(BannerCacheConfiguration configuration, AATKit.StatisticsListener statisticsListener) {
        this.configuration = new BannerCacheConfiguration(configuration);
        BannerConfiguration bannerConfiguration = new BannerConfiguration();
        // by default we make sure that manual ad space counting is enabled for banner cache
        bannerConfiguration.setManualAdSpaceCounting(true);
        Pair<BannerPlacement, Boolean> result = AATKit.createBannerPlacementForCache(configuration.getPlacementName(), bannerConfiguration, this, statisticsListener);
        bannerPlacement = result.first;
        if (bannerPlacement == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Failed to create banner placement with name:" + configuration.getPlacementName() + " for banner cache:" + toString() + ", cache will not work.");
            }
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Created banner cache:" + toString() + " with placement name:" + configuration.getPlacementName() + " statistics listener:" + statisticsListener);
            }
        }

        boolean bannerPlacementCreatedNow = result.second;
        if (bannerPlacementCreatedNow) {
            onResume();
        }
    }

    /**
     * Updates parameters of the {@link BannerRequest}
     * <p>
     * This method is used to update configuration of the {@link BannerRequest} which is used to refill the cache.
     *
     * @param bannerRequest {@link BannerRequest} containing new parameters
     * @param fullRefresh   flag that determines if the cache should be refilled using new bannerRequest or only new request should be stored for future requests
     */
    public void updateRequestConfiguration(BannerRequest bannerRequest, boolean fullRefresh) {
        if (checkDestroyedOrFailedToInitialize("updateRequestConfiguration")) {
            return;
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Updating request configuration with configuration:" + bannerRequest + ", shouldRefresh:" + fullRefresh + " for cache:" + toString());
        }
        configuration.setRequestConfiguration(bannerRequest);
        if (fullRefresh) {
            shouldNotifyDelegate = true;
            clearCache();
            cancelRunningRequests();
            fillCache();
        }
    }

    /**
     * Consumes one banner from the cache.
     * <p>
     * This method is used to fetch a banner from the cache for later use.<br>
     * If the cache is empty or there is minimum delay between "consume" calls is not reached, we will not get any banner instance.<br>
     * This method should be also used for any user initiated action.
     *
     * @return BannerPlacementLayout instance or null
     */
    public synchronized BannerPlacementLayout consume() {
        return consume(false);
    }

    /**
     * Consumes one banner from the cache, optionally ignoring the minimum delay between calls
     * <p>
     * This method is used to fetch a banner from the cache for later use.<br>
     * If the cache is empty or there is minimum delay between "consume" calls is not reached, we will not get any banner instance.<br>
     * This method should be also used for any user initiated action.
     *
     * @param ignoreMinDelay if true, the minimum delay between "consume" calls is not checked
     * @return BannerPlacementLayout instance or null
     */
    public synchronized BannerPlacementLayout consume(boolean ignoreMinDelay) {
        if (checkDestroyedOrFailedToInitialize("consume")) {
            return null;
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Called consume method with param force=" + ignoreMinDelay);
        }
        BannerPlacementLayout bannerPlacementLayout = null;
        long currentTimestamp = System.currentTimeMillis();
        if (currentTimestamp - consumptionTimestamp >= configuration.getMinDelayMillis() || ignoreMinDelay) {
            bannerPlacement.countAdSpace();
            bannerPlacementLayout = loadedBanners.poll();

            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Consuming banner from cache:" + toString() + ", returning:" + bannerPlacementLayout);
            }
            fillCache();

            // we are updating timestamp only if we were able to consume ad
            if (bannerPlacementLayout != null) {
                consumptionTimestamp = currentTimestamp;
            }
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Minimum delay between \"consume\" calls not reached, returning null");
            }
        }

        return bannerPlacementLayout;
    }

    /**
     * Destroys the cache
     * <p>
     * This method is used to destroy the cache.
     */
    public void destroy() {
        if (checkDestroyedOrFailedToInitialize("destroy")) {
            return;
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Destroying cache:" + toString());
        }
        AATKit.destroyBannerCache(this);
        cancelRunningRequests();
        clearCache();
        configuration.setDelegate(null);
        configuration.setRequestConfiguration(null);
        destroyed = true;
    }

    void onResume() {
        noFills = 0;
        fillCache();
    }

    void onPause() {
        cancelRunningRequests();
    }

    private boolean checkDestroyedOrFailedToInitialize(String methodName) {
        if (bannerPlacement == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Cannot execute method " + methodName + ", BannerCache was not created properly.");
            }
            return true;
        } else if (destroyed) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Cannot execute method " + methodName + ", BannerCache is already destroyed!");
            }
            return destroyed;
        }
        return destroyed;
    }

    private synchronized void fillCache() {
        if (!((Placement) bannerPlacement).isActivityResumed()) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "Cannot fill cache, activity is paused");
            }
            return;
        }

        int adsNeeded = configuration.getSize() - loadedBanners.size() - runningRequests.size() - bannerReloadRunnables.size();
        if (adsNeeded > 0) {
            if (configuration.shouldCacheAdditionalAdAtStart()) {
                // request one extra ad, only once
                ++adsNeeded;
                configuration.setShouldCacheAdditionalAdAtStart(false);
            }
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Banner cache " + toString() + " will request:" + adsNeeded + " banners.");
            }
            for (int i = 0; i < adsNeeded; ++i) {
                requestAd();
            }
        }
    }

    private synchronized void clearCache() {
        for (BannerPlacementLayout layout : loadedBanners) {
            layout.destroy();
        }
        loadedBanners.clear();
    }

    private synchronized void cancelRunningRequests() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Canceling running requests");
        }
        List<BannerRequest> runningRequestsCopy = new ArrayList<>(runningRequests);
        runningRequests.clear();
        for (BannerRequest runningRequest : runningRequestsCopy) {
            bannerPlacement.cancel(runningRequest);
        }
        for (Runnable bannerReloadRunnable : bannerReloadRunnables) {
            handler.removeCallbacks(bannerReloadRunnable);
        }
        bannerReloadRunnables.clear();
    }

    private synchronized void handleAdExpired(final BannerPlacementLayout layout) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Ad has expired ad will be removed from cache");
        }
        loadedBanners.remove(layout);
        layout.destroy();
        if (((Placement) bannerPlacement).isActivityResumed()) {
            requestAd();
        }
    }

    private synchronized void requestAd() {

        if (!((Placement) bannerPlacement).isActivityResumed()) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "Cannot request ad, activity is paused");
            }
            return;
        }

        // do not request more ads when number of failed requests is greater or equal to the desired cache size
        // and "reload" request has already been scheduled (one at a time)
        if (noFills >= configuration.getSize() && runningRequests.size() + bannerReloadRunnables.size() >= 1) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Ad will not be requested due to number of failed requests:" + noFills + " and reload request already being posted (Running requests: " + runningRequests.size() + ", reload runnables posted: " + bannerReloadRunnables.size() + ").");
            }
            return;
        }
        final BannerRequest currentRequest = new BannerRequest(configuration.getRequestConfiguration().getDelegate());
        currentRequest.setBannerSizes(configuration.getRequestConfiguration().getBannerSizes());
        currentRequest.setTargetingInformation(configuration.getRequestConfiguration().getTargetingInformation());
        currentRequest.setContentTargetingUrl(configuration.getRequestConfiguration().getContentTargetingUrl());
        runningRequests.add(currentRequest);
        bannerPlacement.requestAd(currentRequest, createRequestCompletionListener(currentRequest));
    }

    private BannerRequestCompletionListener createRequestCompletionListener(final BannerRequest currentRequest) {
        return new BannerRequestCompletionListener() {
            @Override
            public void onRequestCompleted(final BannerPlacementLayout layout, BannerRequestError error) {
                synchronized (BannerCache.this) {
                    runningRequests.remove(currentRequest);
                    if (layout != null) {
                        noFills = 0;
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.v(BannerCache.this, "Banner:" + layout + " added to cache:" + BannerCache.this.toString());
                        }
                        layout.setExpirationListener(new Ad.ExpirationListener() {
                            @Override
                            public void onAdExpired() {
                                handleAdExpired(layout);
                            }
                        });
                        loadedBanners.add(layout);
                        if (shouldNotifyDelegate && configuration.getDelegate() != null) {
                            if (Logger.isLoggable(Log.VERBOSE)) {
                                Logger.v(BannerCache.this, "Banner cache:" + BannerCache.this.toString() + " notifying delegate:" + configuration.getDelegate());
                            }
                            configuration.getDelegate().firstBannerLoaded();
                        }
                        shouldNotifyDelegate = false;

                        fillCache();
                    } else {
                        // Don't retry when request is cancelled
                        if (!currentRequest.isCancelled()) {
                            ++noFills;
                            if (Logger.isLoggable(Log.VERBOSE)) {
                                Logger.v(BannerCache.this, "Failed to load banner for queue, error:" + error.getMessage());
                            }
                            Runnable reloadRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (BannerCache.this) {
                                        bannerReloadRunnables.remove(this);
                                        requestAd();
                                    }
                                }
                            };
                            bannerReloadRunnables.add(reloadRunnable);
                            handler.postDelayed(reloadRunnable, onFailedBannerReloadInterval);
                        }
                    }
                }
            }
        };
    }

    @Override
    public String toString() {
        return "BannerCache{" +
                "configuration=" + configuration +
                '}';
    }
}
