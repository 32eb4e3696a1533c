/*
 * Wraps one OMID measurement for a single view. The constructors build the session context and
 * configuration right away, but the ad session, ad events and media events only appear when
 * createAdSession runs. One constructor builds an HTML display context for a WebView; the other
 * builds a native context from the OMID script plus a verification resource, and chooses the
 * creative type from the video and nativeDisplay flags. The int state is set to 10 on creation, 20
 * on start, 30 on impression and -10 on finish, and startSession and signalImpression check it.
 * Failures are reported as IllegalStateException, which OmidManager catches.
 */
package com.soltebex.sdk.perf.omid;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.madvertise.adsession.AdEvents;
import com.iab.omid.library.madvertise.adsession.AdSession;
import com.iab.omid.library.madvertise.adsession.CreativeType;
import com.iab.omid.library.madvertise.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.madvertise.adsession.ImpressionType;
import com.iab.omid.library.madvertise.adsession.Partner;
import com.iab.omid.library.madvertise.adsession.VerificationScriptResource;
import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.MediaEvents;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;
import com.iab.omid.library.madvertise.adsession.media.Position;
import com.iab.omid.library.madvertise.adsession.media.VastProperties;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class OmidSession {

    /**
     * Filled only by the native constructor, with at most one entry.
     */
    private List<VerificationScriptResource> verificationResources = new ArrayList<VerificationScriptResource>();

    private com.iab.omid.library.madvertise.adsession.AdSessionContext sessionContext;

    private com.iab.omid.library.madvertise.adsession.AdSessionConfiguration sessionConfiguration;

    private com.iab.omid.library.madvertise.adsession.AdSession adSession;

    private com.iab.omid.library.madvertise.adsession.AdEvents adEvents;

    private com.iab.omid.library.madvertise.adsession.media.MediaEvents mediaEvents;

    private final Partner partner;

    /**
     * The view that matching is done against and that is registered with the ad session.
     * finishSession sets it to null.
     */
    private View view;

    /**
     * Starts at 0, which startSession accepts the same way it accepts 10.
     */
    private int state;

    /**
     * Stays false for HTML sessions, so every media-event method throws for them.
     */
    private boolean video;

    /**
     * rootView must be a WebView. createHtmlSession casts it inside its try block, so any other
     * view leaves the context null, and createAdSession then throws.
     */
    OmidSession(View rootView, Partner partner, String contentUrl) {
        this.view = rootView;
        this.partner = partner;
        createHtmlSession(contentUrl);
    }

    /**
     * The verification resource is added before the context is built, because createNativeSession
     * passes the resource list to the native context.
     */
    OmidSession(View rootView, Partner partner, boolean video,
                       String omidScript, String javascriptPath, String vendor,
                       String parameters, String customReferenceData, boolean nativeDisplay) {
        this.view = rootView;
        this.partner = partner;
        this.video = video;
        addVerificationResource(javascriptPath, vendor, parameters);
        // The video flag is passed as nativeMediaEvents, so the media-event owner is native only
        // for video sessions.
        createSessionForType(omidScript, video, customReferenceData, nativeDisplay);
    }

    /**
     * Throws unless this is a video session whose media events exist. For a video session, that
     * means createAdSession must already have run.
     */
    private void checkVideoEvents() {
        if (video) {
            if (mediaEvents == null) {
                throw new IllegalStateException("No video events were created!");
            }
        } else {
            throw new IllegalStateException("The ad configured is not a video, make sure you have the right configuration.");
        }
    }
    /**
     * Uses the HTML display type with viewable impressions, a native impression owner and no
     * media-event owner. Any exception leaves the context or configuration null.
     */
    private void createHtmlSession(String contentUrl) {
        try {
            sessionContext = com.iab.omid.library.madvertise.adsession.AdSessionContext.createHtmlAdSessionContext(partner, (WebView) view, contentUrl, "");
            sessionConfiguration =
                    com.iab.omid.library.madvertise.adsession.AdSessionConfiguration.createAdSessionConfiguration(
                            com.iab.omid.library.madvertise.adsession.CreativeType.HTML_DISPLAY,
                            com.iab.omid.library.madvertise.adsession.ImpressionType.VIEWABLE,
                            com.iab.omid.library.madvertise.adsession.Owner.NATIVE,
                            com.iab.omid.library.madvertise.adsession.Owner.NONE,
                            false
                    );

        }catch (Exception e){
            //Catch all errors created by OMID
        }
    }

    /**
     * A null url adds nothing. A malformed url throws in the URL constructor and is ignored. The
     * vendor is only used when parameters is non-empty.
     */
    private void addVerificationResource(String url, String vendor, String parameters){
        try {
            if (url != null) {
                URL javascriptURL = new URL(url);
                if (!TextUtils.isEmpty(parameters)) {
                    verificationResources.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(vendor, javascriptURL, parameters));
                } else {
                    verificationResources.add(VerificationScriptResource.createVerificationScriptResourceWithoutParameters(javascriptURL));
                }
            }
        }catch (Exception e) {
            //Invalid URLs and resources are ignored
        }
    }

    /**
     * The impression type is audible only for AUDIO. createSessionForType never passes AUDIO, so
     * these calls always get VIEWABLE.
     */
    private void createNativeSession(final String customReferenceData, final boolean nativeMediaEvents, final String omidScript, CreativeType creativeType) {
        if(verificationResources == null){
            return;
        }
        try {
            sessionContext = com.iab.omid.library.madvertise.adsession.AdSessionContext.createNativeAdSessionContext(partner, omidScript, verificationResources, customReferenceData, "");
            // Media events are owned natively only when nativeMediaEvents is true; otherwise the
            // media-event owner is NONE.
            if(nativeMediaEvents) {
                sessionConfiguration = com.iab.omid.library.madvertise.adsession.AdSessionConfiguration.createAdSessionConfiguration(
                        creativeType,
                        creativeType == CreativeType.AUDIO ? ImpressionType.AUDIBLE : ImpressionType.VIEWABLE,
                        com.iab.omid.library.madvertise.adsession.Owner.NATIVE,
                        com.iab.omid.library.madvertise.adsession.Owner.NATIVE,
                        false
                );
            }else {
                sessionConfiguration = com.iab.omid.library.madvertise.adsession.AdSessionConfiguration.createAdSessionConfiguration(
                        creativeType,
                        creativeType == CreativeType.AUDIO ? ImpressionType.AUDIBLE : ImpressionType.VIEWABLE,
                        com.iab.omid.library.madvertise.adsession.Owner.NATIVE,
                        com.iab.omid.library.madvertise.adsession.Owner.NONE,
                        false
                );
            }
        } catch (Exception e) {
            //Catch all errors created by OMID
        }
    }

    /**
     * Video takes precedence over nativeDisplay. For example, video=true with nativeDisplay=true
     * gives VIDEO, and false with false gives HTML_DISPLAY.
     */
    private void createSessionForType(final String omidScript, final boolean nativeMediaEvents, final String customReferenceData, final boolean nativeDisplay) {
        CreativeType creativeType;
        if(video){
            creativeType = CreativeType.VIDEO;
        }else if(nativeDisplay){
            creativeType = CreativeType.NATIVE_DISPLAY;
        }else{
            creativeType = CreativeType.HTML_DISPLAY;
        }
        createNativeSession(customReferenceData, nativeMediaEvents, omidScript, creativeType);
    }

    void volumeChanged(float videoVolume){
        checkVideoEvents();
        mediaEvents.volumeChange(videoVolume);
    }

    void startVideo(float videoDuration, float videoVolume){
        checkVideoEvents();
        mediaEvents.start(videoDuration, videoVolume);
    }

    void userInteraction(InteractionType interactionType){
        checkVideoEvents();
        mediaEvents.adUserInteraction(interactionType);
    }

    void playerStateChanged(PlayerState playerState){
        checkVideoEvents();
        mediaEvents.playerStateChange(playerState);
    }


    /**
     * Reports a non-skippable, standalone placement. It throws for non-video sessions and before
     * createAdSession.
     */
    void signalVideoLoaded(boolean autoPlay){
        if(video){
            if(adEvents != null) {
                adEvents.loaded(VastProperties.createVastPropertiesForNonSkippableMedia(
                        autoPlay, Position.STANDALONE));
            }else{
                throw new IllegalStateException("Unable to signal Video Loaded, no ad event was created");
            }
        }else{
            throw new IllegalStateException("Unable to signal video loaded, target is not a video.");
        }

    }


    /**
     * Throws until createAdSession has run. Null entries are skipped, and every obstruction is
     * registered with the purpose OTHER.
     */
    void addFriendlyObstructions(View ... friendlyObstructions) {
        if (adSession != null) {
            for (View fo: friendlyObstructions) {
                if(fo != null){
                    adSession.addFriendlyObstruction(fo, FriendlyObstructionPurpose.OTHER, null);
                }
            }
        } else {
            throw new IllegalStateException("adding obstruction for a session that has not been created");
        }
    }

    /**
     * Compares with equals; containsView in OmidManager calls this for the root view and each
     * descendant.
     */
    boolean isViewOf(View rootView) {
        return view.equals(rootView);
    }

    /**
     * Calling this again after success does nothing. Both the context and the configuration must
     * exist, so a failed constructor makes this throw.
     */
    void createAdSession() {

        if(adSession != null){
            //An ad session was already created, no need to create another one
            return;
        }

        if(view == null){
            //the ad view is mandatory for creating the ad session
            throw new IllegalStateException("Unable to create ad session, the ad view is unavailable.");
        }

        if(sessionContext != null && sessionConfiguration != null) {//the session context and configuration are needed for creating the ad session

            adSession = AdSession.createAdSession(sessionConfiguration, sessionContext);
            adSession.registerAdView(view);

            adEvents = AdEvents.createAdEvents(adSession);

            // Media events are created only for video sessions, which is what checkVideoEvents
            // relies on.
            if(video){
                mediaEvents = MediaEvents.createMediaEvents(adSession);
            }

            state = 10;
        }else{
            throw new IllegalStateException("Unable to create ad session, session context or session configuration is unavailable");
        }
    }

    /**
     * Does nothing when there is no ad session, and ignores exceptions from the loaded call.
     */
    void signalLoaded(){
        if (adSession != null) {
            if (adEvents != null) {
                try {
                    adEvents.loaded();
                } catch (Exception e) {
                    //Errors from OMID are ignored
                }
            } else {
                throw new IllegalStateException("Unable to signal impression, no ad event was created");
            }
        }
    }

    /**
     * Accepts only state 20. After a successful impression the state becomes 30, so a second
     * impression throws.
     */
    void signalImpression(){
        if (adSession != null) {
            if (state != 20) {
                throw new IllegalStateException("Signaling impression on a session that either has not been started or has been stopped.");
            }

            if (adEvents != null) {
                try {
                    adEvents.impressionOccurred();
                    state = 30;
                } catch (Exception e) {
                    //Errors from OMID are ignored
                }
            } else {
                throw new IllegalStateException("Unable to signal impression, no ad event was created");
            }
        }
    }

    /**
     * Throws when the state is 20 or 30; any other state, including 10 and the initial 0, starts
     * the session.
     */
    void startSession(){
        if (adSession != null) {
            if(state == -10) {
                throw new IllegalStateException("Start session was called before creating the session.");
            }else if(state == 20 || state == 30){
                throw new IllegalStateException("Session already started.");
            }else {
                adSession.start();
                state = 20;
            }
        }else{
            throw new IllegalStateException("Unable to start session, no session was created.");
        }
    }

    /**
     * Sets the state to -10 even when there is no ad session. After this the view is null, so this
     * session must not be matched again; OmidManager removes it right after this call.
     */
    void finishSession(){
        if (adSession != null) {
            adSession.finish();
            adSession = null;
            sessionConfiguration = null;
            sessionContext = null;
            view = null;
        }
        state = -10;
    }

    /**
     * This and the other media signals below each check checkVideoEvents first, so before
     * createAdSession or on a non-video session they throw instead of reporting.
     */
    void bufferFinished(){
        checkVideoEvents();
        mediaEvents.bufferFinish();
    }

    void bufferStarted(){
        checkVideoEvents();
        mediaEvents.bufferStart();
    }

    void signalComplete(){
        checkVideoEvents();
        mediaEvents.complete();
    }

    void signalFirstQuartile(){
        checkVideoEvents();
        mediaEvents.firstQuartile();
    }

    void signalMidpoint(){
        checkVideoEvents();
        mediaEvents.midpoint();
    }

    void signalPause(){
        checkVideoEvents();
        mediaEvents.pause();
    }

    void signalResume(){
        checkVideoEvents();
        mediaEvents.resume();
    }

    void signalThirdQuartile(){
        checkVideoEvents();
        mediaEvents.thirdQuartile();
    }

}
