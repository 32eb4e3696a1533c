// Stand-in for the IAB Open Measurement SDK (partner build com.iab.omid.library.madvertise, not served on Maven Central):
// impression and loaded events, once each per session.
package com.iab.omid.library.madvertise.adsession;

import com.iab.omid.library.madvertise.adsession.media.VastProperties;

public final class AdEvents {

    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        if (session == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        if (session.hasAdEvents) {
            throw new IllegalStateException("AdEvents already exists for AdSession");
        }
        session.hasAdEvents = true;
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        once("impression");
    }

    public void loaded() {
        once("loaded");
    }

    public void loaded(VastProperties vastProperties) {
        if (vastProperties == null) {
            throw new IllegalArgumentException("VastProperties is null");
        }
        once("loaded");
    }

    private void once(String event) {
        if (session.events.contains(event)) {
            throw new IllegalStateException(event + " already signalled");
        }
        // Here the event only joins the session's list; the OM SDK publishes it to the ad's
        // measurement script.
        session.signal(event);
    }
}
