/*
 * Keeps AATKit's state in static fields. init reads the rules asset into a map from placement name
 * to its ordered network and ad-key pairs, and clears earlier placements, banner caches and the
 * resumed activity. Placements live in a list whose index is the id handed to the app, and the
 * public placement calls look them up by that id. Activity resume and pause go to every placement,
 * then to every registered banner cache.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.app.Application;
import android.util.Pair;
import android.view.View;

import com.taltator.addapptr.ad.networkhelpers.AppNexusHelper;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * AATKit's entry point: placements by id, served by the networks its rules give them, their auto reload,
 * showing and the delegate's callbacks; the banner caches follow the activity's resume and pause.
 */
public class AATKit {

    /**
     * Callbacks to the app, each naming the placement by its id in the placements list.
     */
    public interface Delegate {
        void aatkitHaveAd(int placementId);

        void aatkitNoAd(int placementId);

        void aatkitPauseForAd(int placementId);

        void aatkitResumeAfterAd(int placementId);

        void aatkitUserEarnedIncentive(int placementId, AATKitReward reward);
    }

    /** Hears the statistics of a banner cache's placement. */
    public interface StatisticsListener {
        void countedAdSpace(int placementId);
    }

    /**
     * The rules, an asset of the app read at init: one line per network of a placement, in the order they are asked,
     * "placement network adKey" (network as in the adapters' names: Ogury for ad.banners.OguryBanner); # starts a comment.
     */
    public static String rulesFile = "aatkit_rules.txt";

    /**
     * A placement's id is its index here. Entries are removed only when init clears the list, so
     * ids stay valid until the next init.
     */
    private static final List<Placement> placements = new ArrayList<>();
    /**
     * Keeps insertion order, so caches are resumed and paused in the order they registered.
     */
    private static final Map<BannerCache, Placement> bannerCaches = new LinkedHashMap<>();
    private static final Map<String, List<Pair<String, String>>> rules = new HashMap<>();
    private static Application application;
    private static Delegate delegate;
    private static Activity resumedActivity;

    /** Sets AATKit up afresh: reads the rules, sets the networks' consent up, prepares the banner caches. */
    public static void init(Application application, Delegate delegate) {
        AATKit.application = application;
        AATKit.delegate = delegate;
        // A second init starts over, and ids handed out before it now index the new list.
        placements.clear();
        bannerCaches.clear();
        resumedActivity = null;
        LocationUtils.init(application);
        BannerCache.init(application);
        AppNexusHelper.reconfigureConsent(application);
        try (Reader reader = new InputStreamReader(application.getAssets().open(rulesFile), StandardCharsets.UTF_8)) {
            readRules(reader);
        } catch (IOException e) {
            // A missing or unreadable asset leaves no rules at all, including any lines read
            // before the failure, so every placement gets an empty network list.
            rules.clear();
            Logger.e(AATKit.class, "Cannot read the rules " + rulesFile + ": " + e);
        }
    }

    static void readRules(Reader reader) throws IOException {
        rules.clear();
        BufferedReader lines = new BufferedReader(reader);
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            // Text from # onward is dropped and the rest is split on whitespace, so "banner1 Ogury
            // key42 # test" gives three parts. A blank or comment-only line gives one empty part
            // and is skipped silently.
            String[] parts = line.replaceFirst("#.*", "").trim().split("\\s+");
            // Exactly three parts make a rule; a repeated placement name appends, so its networks
            // keep the file's order.
            if (parts.length == 3) {
                if (!rules.containsKey(parts[0])) {
                    rules.put(parts[0], new ArrayList<>());
                }
                rules.get(parts[0]).add(new Pair<>(parts[1], parts[2]));
            } else if (!parts[0].isEmpty()) {
                Logger.e(AATKit.class, "Rules line ignored: " + line);
            }
        }
    }

    static List<Pair<String, String>> getRules(String placementName) {
        List<Pair<String, String>> networks = rules.get(placementName);
        // An unknown placement name gets an empty, unmodifiable list rather than null.
        return networks != null ? networks : Collections.<Pair<String, String>>emptyList();
    }

    static Application getApplication() {
        return application;
    }

    static Delegate getDelegate() {
        return delegate;
    }

    static Activity getResumedActivity() {
        return resumedActivity;
    }

    public static int createPlacement(String name, PlacementSize size) {
        // The new id is the list size before adding; for example, the third placement created
        // after init gets id 2.
        placements.add(new Placement(placements.size(), name, size, null, null));
        return placements.size() - 1;
    }

    static Pair<BannerPlacement, Boolean> createBannerPlacementForCache(String name, BannerConfiguration configuration,
                                                                        BannerCache cache, StatisticsListener statisticsListener) {
        // Before init there is no application, so the cache gets a null placement and false
        // instead of an exception.
        if (application == null) {
            Logger.e(AATKit.class, "AATKit is not initialized, cannot create placement " + name);
            return new Pair<>(null, false);
        }
        Placement placement = new Placement(placements.size(), name, null, configuration, statisticsListener);
        placements.add(placement);
        // Registering the cache here is what lets onActivityResume and onActivityPause reach it.
        bannerCaches.put(cache, placement);
        return new Pair<>(placement, true);
    }

    static void destroyBannerCache(BannerCache cache) {
        // Only the cache's registration is removed; its placement stays in the list, so ids are
        // unchanged.
        bannerCaches.remove(cache);
    }

    public static void onActivityResume(Activity activity) {
        resumedActivity = activity;
        for (Placement placement : placements) {
            placement.onActivityResume();
        }
        // Iterates over a copy, so a cache may register or destroy caches during onResume without
        // a ConcurrentModificationException.
        for (BannerCache cache : new ArrayList<>(bannerCaches.keySet())) {
            cache.onResume();
        }
    }

    public static void onActivityPause(Activity activity) {
        // A pause from any activity other than the one last resumed is ignored, which leaves
        // placements and caches running.
        if (resumedActivity != activity) {
            return;
        }
        resumedActivity = null;
        for (Placement placement : placements) {
            placement.onActivityPause();
        }
        for (BannerCache cache : new ArrayList<>(bannerCaches.keySet())) {
            cache.onPause();
        }
    }

    public static void startPlacementAutoReload(int placementId) {
        // An id outside 0 to the placement count minus one throws IndexOutOfBoundsException.
        placements.get(placementId).startAutoReload();
    }

    public static void stopPlacementAutoReload(int placementId) {
        placements.get(placementId).stopAutoReload();
    }

    public static boolean showPlacement(int placementId) {
        return placements.get(placementId).show();
    }

    public static View getPlacementView(int placementId) {
        return placements.get(placementId).getBannerView();
    }
}
