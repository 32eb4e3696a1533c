/*
 * Walks the Creative children of a VAST Creatives element to collect its Linear creatives and
 * Companion elements, then picks one displayable companion for an orientation. selectCompanion
 * turns each companion into a static-resource MNGResource, returns the first usable one whose
 * shape fits the orientation, and otherwise falls back to the first usable one of the other shape.
 * The chosen companion becomes a configuration sized in pixels, with its click-through URL and its
 * trackers.
 */
package com.soltebex.sdk.perf.vast.util;

import android.content.Context;

import com.soltebex.sdk.perf.util.MNGUtils2;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * The Creatives of an ad: its Linear creatives and its companions.
 */
public class CreativeList extends VastNode {

    public CreativeList(Node node) {
        super(node);
    }

    public List<MNGAdData> getLinearAds() {
        List<MNGAdData> linearAds = new ArrayList<>();
        // A Creative without a Linear child is skipped; each Linear yields one MNGAdData, in
        // document order.
        for (Node creative : findChildren(node, "Creative")) {
            Node linear = findChild(creative, "Linear");
            if (linear != null) {
                linearAds.add(new MNGAdData(linear));
            }
        }
        return linearAds;
    }

    public List<CompanionAd> getCompanionAds() {
        List<CompanionAd> companionAds = new ArrayList<>();
        for (Node creative : findChildren(node, "Creative")) {
            // Companions of every creative are flattened into one list in document order.
            for (Node companion : findChildren(findChild(creative, "CompanionAds"), "Companion")) {
                companionAds.add(new CompanionAd(companion));
            }
        }
        return companionAds;
    }

    // the displayable companion that best fits the orientation (one of the other shape when none does)
    public MNGCompanionAdConfiguration selectCompanion(int width, int height, CompanionAd.Orientation orientation, Context context) {
        CompanionAd fallback = null;
        MNGResource fallbackResource = null;
        for (CompanionAd companion : getCompanionAds()) {
            MNGResource resource = MNGResource.fromCreative(companion.getResource(), MNGResource.ResourceType.STATIC_RESOURCE,
                    companion.getWidth(), companion.getHeight());
            // A companion whose resource gives null can never be chosen, not even as the fallback.
            if (resource == null) {
                continue;
            }
            // Square counts as portrait: 300x300 fits PORTRAIT, while 320x50 fits LANDSCAPE.
            boolean portrait = companion.getHeight() >= companion.getWidth();
            // The first fit wins, so document order decides between several fitting companions.
            if (portrait == (orientation == CompanionAd.Orientation.PORTRAIT)) {
                return configurationOf(companion, resource, context);
            }
            // Only the first usable companion of the other shape is kept.
            if (fallback == null) {
                fallback = companion;
                fallbackResource = resource;
            }
        }
        return fallback == null ? null : configurationOf(fallback, fallbackResource, context);
    }

    private static MNGCompanionAdConfiguration configurationOf(CompanionAd companion, MNGResource resource, Context context) {
        // Sizes are converted with MNGUtils2.dpToPx and truncated to int; without a context the
        // raw dp values are used unchanged.
        int widthPx = context == null ? companion.getWidth() : (int) MNGUtils2.dpToPx(companion.getWidth(), context);
        int heightPx = context == null ? companion.getHeight() : (int) MNGUtils2.dpToPx(companion.getHeight(), context);
        return new MNGCompanionAdConfiguration(widthPx, heightPx, resource, companion.getClickThroughUrl(),
                companion.getClickTrackers(), companion.getCreativeViewTrackers());
    }
}
