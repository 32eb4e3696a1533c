// Stand-in for the IAB Open Measurement SDK (partner build com.iab.omid.library.madvertise, not served on Maven Central):
// a session keeps its ad view, its state and the events signalled on it, in order; every session made is listed.
package com.iab.omid.library.madvertise.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AdSession {

    private static final List<AdSession> SESSIONS = Collections.synchronizedList(new ArrayList<AdSession>());

    final AdSessionConfiguration configuration;
    final List<String> events = new ArrayList<>();
    private View adView;
    private boolean started;
    private boolean finished;
    boolean hasAdEvents;

    AdSession(AdSessionConfiguration configuration) {
        this.configuration = configuration;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("Configuration and context are required");
        }
        AdSession session = new AdSession(configuration) {
        };
        SESSIONS.add(session);
        return session;
    }

    public static List<AdSession> getSessions() {
        return SESSIONS;
    }

    public void registerAdView(View adView) {
        if (finished) {
            return;
        }
        if (adView == null) {
            throw new IllegalArgumentException("AdView is null");
        }
        this.adView = adView;
    }

    public void start() {
        if (!started && !finished) {
            started = true;
            events.add("sessionStart");
        }
    }

    public void finish() {
        if (!finished) {
            finished = true;
            adView = null;
            events.add("sessionFinish");
        }
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (!finished) {
            events.add("obstruction");
        }
    }

    // records an event signalled through AdEvents or MediaEvents: only between start and finish
    public void signal(String event) {
        if (!started || finished) {
            throw new IllegalStateException("AdSession is not started or already finished: " + event);
        }
        events.add(event);
    }

    public View getAdView() {
        return adView;
    }

    public CreativeType getCreativeType() {
        return configuration.getCreativeType();
    }

    public List<String> getEvents() {
        return events;
    }
}
