// Stand-in for the IAB Open Measurement SDK (partner build com.iab.omid.library.madvertise, not served on Maven Central):
// media events of a video session whose media events the app itself owns.
package com.iab.omid.library.madvertise.adsession.media;

import com.iab.omid.library.madvertise.adsession.AdSession;
import com.iab.omid.library.madvertise.adsession.CreativeType;

public final class MediaEvents {

    private final AdSession session;

    private MediaEvents(AdSession session) {
        this.session = session;
    }

    public static MediaEvents createMediaEvents(AdSession session) {
        if (session == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        // Only the creative type is checked here; the OM SDK instead requires that the app owns
        // the session's media events and that the session has not started.
        if (session.getCreativeType() != CreativeType.VIDEO && session.getCreativeType() != CreativeType.AUDIO) {
            throw new IllegalStateException("Media events need a video or audio session");
        }
        return new MediaEvents(session);
    }

    public void start(float duration, float mediaPlayerVolume) {
        if (duration <= 0) {
            throw new IllegalArgumentException("Invalid Media duration");
        }
        checkVolume(mediaPlayerVolume);
        session.signal("start");
    }

    public void volumeChange(float mediaPlayerVolume) {
        checkVolume(mediaPlayerVolume);
        session.signal("volumeChange");
    }

    /**
     * A null interaction type goes out as "adUserInteraction:null" here, whereas the OM SDK
     * rejects null with IllegalArgumentException.
     */
    public void adUserInteraction(InteractionType interactionType) {
        session.signal("adUserInteraction:" + interactionType);
    }

    public void playerStateChange(PlayerState playerState) {
        session.signal("playerStateChange:" + playerState);
    }

    public void bufferStart() {
        session.signal("bufferStart");
    }

    public void bufferFinish() {
        session.signal("bufferFinish");
    }

    public void firstQuartile() {
        session.signal("firstQuartile");
    }

    public void midpoint() {
        session.signal("midpoint");
    }

    public void thirdQuartile() {
        session.signal("thirdQuartile");
    }

    public void complete() {
        session.signal("complete");
    }

    public void pause() {
        session.signal("pause");
    }

    public void resume() {
        session.signal("resume");
    }

    private static void checkVolume(float volume) {
        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("Invalid Media volume");
        }
    }
}
