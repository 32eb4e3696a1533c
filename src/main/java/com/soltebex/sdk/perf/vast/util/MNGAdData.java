/*
 * Parses a VAST Linear element once, at construction. Media files become MNGMediaFile objects, and
 * Tracking entries that have a URL are sorted into progress, quartile and midpoint lists by event
 * and offset. Tracker getters for other events re-scan the TrackingEvents node by event name on
 * every call and return fresh lists. The progress and midpoint getters return the same mutable
 * lists each time. getBestMediaFile scores each valid media file against a target size, and
 * getSkipOffset turns skipoffset into milliseconds.
 */
package com.soltebex.sdk.perf.vast.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.soltebex.sdk.perf.util.MNGUtils2;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A Linear creative: its media files, click-through, tracking events and skip offset.
 */
public class MNGAdData extends VastNode {

    private final List<MNGMediaFile> mediaFiles = new ArrayList<>();
    private final List<MNGAbsoluteProgress> absoluteProgressTrackers = new ArrayList<>();
    private final List<MNGFractionalProgress> fractionalProgressTrackers = new ArrayList<>();
    private final List<MNGTracker> progressTrackers = new ArrayList<>();
    private final List<MNGTracker> midpointTrackers = new ArrayList<>();
    /**
     * Kept so that events can re-scan the Tracking entries on each call.
     */
    private final Node trackingEvents;
    private final Node videoClicks;

    public MNGAdData(Node linear) {
        super(linear);
        trackingEvents = findChild(linear, "TrackingEvents");
        videoClicks = findChild(linear, "VideoClicks");
        for (Node mediaFile : findChildren(findChild(linear, "MediaFiles"), "MediaFile")) {
            mediaFiles.add(new MNGMediaFile(mediaFile));
        }
        for (Node tracking : findChildren(trackingEvents, "Tracking")) {
            String url = getText(tracking);
            // A Tracking without a URL is dropped before any classification.
            if (url == null || url.isEmpty()) {
                continue;
            }
            String event = getAttribute(tracking, "event");
            String offset = getAttribute(tracking, "offset");
            // A progress offset is tried as a time first, then as a percentage; any other offset
            // goes to the plain progress list. With 10%, percent gives 0.1.
            if ("progress".equals(event) && MNGUtils2.isValidTime(offset)) {
                absoluteProgressTrackers.add(new MNGAbsoluteProgress(url, MNGUtils2.parseTimeToMillis(offset)));
            } else if ("progress".equals(event) && MNGUtils2.isValidPercent(offset)) {
                fractionalProgressTrackers.add(new MNGFractionalProgress(url, percent(offset)));
            } else if ("progress".equals(event)) {
                progressTrackers.add(new MNGTracker(url));
            } else if ("firstQuartile".equals(event)) {
                fractionalProgressTrackers.add(new MNGFractionalProgress(url, 0.25f));
            } else if ("midpoint".equals(event)) {
                // The same midpoint object sits in both lists.
                MNGFractionalProgress midpoint = new MNGFractionalProgress(url, 0.5f);
                fractionalProgressTrackers.add(midpoint);
                midpointTrackers.add(midpoint);
            } else if ("thirdQuartile".equals(event)) {
                // Other events are not stored here; the getters below read them through events.
                fractionalProgressTrackers.add(new MNGFractionalProgress(url, 0.75f));
            }
        }
    }

    /**
     * Drops the last character, the percent sign, and divides by 100: "25%" gives 0.25. Callers
     * check the value with isValidPercent first.
     */
    private static float percent(String value) {
        return Integer.parseInt(value.substring(0, value.length() - 1)) / 100f;
    }

    /**
     * Each Tracking is tested against every given name, and names match exactly, case included; a
     * new list is built on every call.
     */
    private List<MNGTracker> events(String... names) {
        List<MNGTracker> trackers = new ArrayList<>();
        for (Node tracking : findChildren(trackingEvents, "Tracking")) {
            String url = getText(tracking);
            String event = getAttribute(tracking, "event");
            for (String name : names) {
                if (name.equals(event) && url != null && !url.isEmpty()) {
                    trackers.add(new MNGTracker(url));
                }
            }
        }
        return trackers;
    }

    // the valid media file closest to the wanted size (the screen's when no size is asked)
    public MNGMediaFile getBestMediaFile(int width, int height, Context context) {
        // If either side is not positive, the screen becomes the target in dp: 1080x1920 pixels at
        // density 3 gives 360x640. Without a context the target stays non-positive, every file
        // scores 0, and the first valid file wins.
        if ((width <= 0 || height <= 0) && context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            width = (int) (metrics.widthPixels / metrics.density);
            height = (int) (metrics.heightPixels / metrics.density);
        }
        MNGMediaFile best = null;
        double bestScore = Double.MAX_VALUE;
        for (MNGMediaFile mediaFile : mediaFiles) {
            if (!mediaFile.isValid()) {
                continue;
            }
            double score = 0;
            if (width > 0 && height > 0) {
                // The score adds how far area and aspect ratio are from the target on a log scale,
                // so double and half count alike. For a 360x640 target, a 720x1280 file has area
                // ratio 4 and aspect ratio 1, so it scores ln 4 ≈ 1.39, and a 360x640 file scores
                // 0.
                double areaRatio = (double) (mediaFile.getWidth() * mediaFile.getHeight()) / (width * height);
                double aspectRatio = ((double) mediaFile.getWidth() / mediaFile.getHeight()) / ((double) width / height);
                score = Math.abs(Math.log(areaRatio)) + Math.abs(Math.log(aspectRatio));
            }
            // Strict less-than keeps the earliest file when scores tie.
            if (best == null || score < bestScore) {
                best = mediaFile;
                bestScore = score;
            }
        }
        return best;
    }

    public String getClickThroughUrl() {
        // Read from the VideoClicks node found at construction.
        return getText(findChild(videoClicks, "ClickThrough"));
    }

    // the creative's error urls
    public List<MNGTracker> getTrackers() {
        return getTrackers(node, "Error");
    }

    public List<MNGTracker> getClickTrackers() {
        return getTrackers(videoClicks, "ClickTracking");
    }

    public List<MNGTracker> getSkipTrackers() {
        return events("skip");
    }

    public List<MNGTracker> getCloseTrackers() {
        // Both close and closeLinear entries count as close.
        return events("close", "closeLinear");
    }

    public List<MNGTracker> getCompleteTrackers() {
        return events("complete");
    }

    public List<MNGTracker> getResumeTrackers() {
        return events("resume");
    }

    public List<MNGTracker> getPauseTrackers() {
        return events("pause");
    }

    public List<MNGTracker> getMuteTrackers() {
        return events("mute");
    }

    public List<MNGTracker> getMidpointTrackers() {
        // These are the same objects as the 0.5 entries of the fractional list.
        return midpointTrackers;
    }

    public List<MNGTracker> getCreativeViewTrackers() {
        return events("creativeView");
    }

    public List<MNGTracker> getFullscreenTrackers() {
        // Both fullscreen and playerExpand entries count.
        return events("fullscreen", "playerExpand");
    }

    public List<MNGTracker> getUnmuteTrackers() {
        return events("unmute");
    }

    public List<MNGTracker> getStartTrackers() {
        return events("start");
    }

    // progress events whose offset is neither a time nor a percentage
    public List<MNGTracker> getProgressTrackers() {
        return progressTrackers;
    }

    public List<MNGAbsoluteProgress> getAbsoluteProgressTrackers() {
        return absoluteProgressTrackers;
    }

    public List<MNGFractionalProgress> getFractionalProgressTrackers() {
        return fractionalProgressTrackers;
    }

    // skipoffset in ms, as a time or as a share of the duration
    public Integer getSkipOffset() {
        // A time skipoffset is used directly. A percentage needs a valid Duration: 25% of a 20000
        // ms duration gives Math.round(20000 × 0.25) = 5000. Anything else, a missing attribute
        // included, returns null.
        String offset = getAttribute(node, "skipoffset");
        if (MNGUtils2.isValidTime(offset)) {
            return MNGUtils2.parseTimeToMillis(offset);
        }
        // Reached only when skipoffset is not a time; without a valid Duration, duration stays
        // null.
        Integer duration = MNGUtils2.isValidTime(getText(findChild(node, "Duration")))
                ? MNGUtils2.parseTimeToMillis(getText(findChild(node, "Duration"))) : null;
        if (duration != null && MNGUtils2.isValidPercent(offset)) {
            return Math.round(duration * percent(offset));
        }
        return null;
    }
}
