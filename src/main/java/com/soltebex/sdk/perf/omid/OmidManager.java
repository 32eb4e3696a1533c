/*
 * Keeps one shared registry of measurement sessions, each tied to an ad view, and forwards the
 * host's lifecycle and playback signals to the session whose view is found at or under a given
 * root view. activate must succeed first: until it sets the active flag and creates the partner,
 * every public method returns early or hands the HTML back unchanged. Sessions enter the list
 * through injectOmidScript for WebView ads or registerSession for native ads, and leave it through
 * removeSession, which finishes them. Each event method finds the first matching session, calls
 * it, swallows any exception it throws and stops searching.
 */
package com.soltebex.sdk.perf.omid;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.iab.omid.library.madvertise.Omid;
import com.iab.omid.library.madvertise.ScriptInjector;
import com.iab.omid.library.madvertise.adsession.Partner;
import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;
import com.soltebex.sdk.perf.util.MNGUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Used as a singleton, so every caller shares the same session list, partner and active flag.
 */
public class OmidManager {

    private static OmidManager instance;

    /**
     * Created in activate and handed to every new session; it stays null if partner creation
     * fails.
     */
    private Partner partner;

    /**
     * Searched in insertion order by containsView, so when several sessions lie under one root
     * view, the earliest one added receives the call.
     */
    private List<OmidSession> sessions = new ArrayList<OmidSession>();

    /**
     * False until activate succeeds; while false, isInactive makes every public method a no-op.
     */
    private boolean active;

    private OmidManager(){

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static OmidManager getInstance() {

        if (instance == null) {

            instance = new OmidManager();
        }
        return instance;
    }

    /**
     * Inserts a script tag that loads jsUrl before the first closing body tag, or appends it if
     * there is none. For example, "<body>x</body>" with "v.js" becomes "<body>x<script
     * type="text/JavaScript" src="v.js"></script></body>".
     */
    private String appendScriptTag(String html, String jsUrl) {
        if (html.contains("</body>")) {

            int stringTokenIndex = html.indexOf("</body>");

            StringBuilder htmlBuilder = new StringBuilder(html);

            htmlBuilder.insert(stringTokenIndex, "<script type=\"text/JavaScript\" " + "src=\""
                    + jsUrl + "\"></script>");

            return htmlBuilder.toString();
        } else {
            return html + "<script type=\"text/JavaScript\" " + "src=\"" + jsUrl + "\"></script>";
        }
    }

    /**
     * Depth-first search that returns true if view itself is the session's view or any descendant
     * is. The loop condition checks !valid, so the search stops at the first hit.
     */
    private boolean containsView(OmidSession session, View view){
        boolean valid = false;
        if(session.isViewOf(view)){
            valid = true;
        }else if(view instanceof ViewGroup){
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && !valid; i++) {
                valid = containsView(session, ((ViewGroup) view).getChildAt(i));
            }
        }
        return valid;
    }

    private boolean isInactive(){
        return !active;
    }


    /**
     * Returns htmlData unchanged when the manager is inactive or either script is empty.
     * contentUrl is not checked and is passed through to the session.
     */
    public String injectOmidScript(WebView webView, String htmlData, final String omidScript,
                                   final String verificationScriptUrl, final String contentUrl) {

        if (isInactive()) {
            return htmlData;
        } else if(TextUtils.isEmpty(omidScript)) {
            return htmlData;
        } else if(TextUtils.isEmpty(verificationScriptUrl)) {
            return htmlData;
        } else {

            // If a session already covers this WebView, only the OMID script is injected. This
            // avoids adding a second verification tag and a second session for the same view.
            for (OmidSession session: sessions) {

                if(containsView(session, webView)){
                    return ScriptInjector.injectScriptContentIntoHtml(omidScript, htmlData);
                }
            }

            // The session is registered before the HTML is returned, so later calls with this
            // WebView or an ancestor find it. The verification tag is added first, and the OMID
            // script is then injected into that result.
            sessions.add(new OmidSession(webView, partner, contentUrl));
            //inject verification script for html sessions
            return ScriptInjector.injectScriptContentIntoHtml(omidScript, appendScriptTag(htmlData, verificationScriptUrl));
        }


    }


    /**
     * Does nothing when the Omid class cannot be found by name, so the manager stays inactive if
     * the library is absent.
     */
    public void activate(Context context){

        if(!MNGUtils2.isClassAvailable("com.iab.omid.library.madvertise.Omid")){
            return;
        }

        try {

            // If Omid is already active, this branch is skipped and the active flag keeps its
            // current value.
            if (!Omid.isActive()) {
                // The flag is set before activating, so that the catch blocks below can reset it
                // on any failure.
                active = true;
                Omid.activate(context);
                try {
                    partner = com.iab.omid.library.madvertise.adsession.Partner.createPartner("SamplePartner",
                            "3.6.1");
                } catch (Exception e) {
                    // If the partner cannot be created, the manager stays inactive even though
                    // Omid itself was activated.
                    active = false;
                }
            }
        }catch (Exception e){
            //Omid is not initialized correctly: the manager stays inactive
            active = false;
        }
    }

    /**
     * Builds the OMID ad session for the registered session under rootView. This must run after
     * registration and before startSession, addFriendlyObstructions and the ad-event signals.
     */
    public void createSession(View rootView){

        if(isInactive()){
            return;
        }

            // The break after the first match means at most one session is created per call.
            for(OmidSession session: sessions){
                if(containsView(session, rootView)){
                   try {
                       session.createAdSession();
                   }catch (Exception e) {
                       //Thrown when the ad view, session context or session configuration is unavailable
                   }
                   break;
                }
            }
    }

    /**
     * Like the other playback methods below, this works only for a video session that has already
     * been through createSession; otherwise the session throws and the error is dropped here.
     */
    public void volumeChanged(View rootView, float videoVolume){

        if(isInactive()){
            return;
        }

            for(OmidSession session: sessions){
                if(containsView(session, rootView)){

                   try {
                       session.volumeChanged(videoVolume);
                   }catch (Exception e) {
                       //Thrown when the session has no video events

                   }
                    break;
                }
            }

    }

    /**
     * videoDuration and videoVolume are passed straight to the media events' start call, with no
     * range checks in this code.
     */
    public void startVideo(View rootView, float videoDuration, float videoVolume){

        if(isInactive()){
            return;
        }

            for(OmidSession session: sessions){
                if(containsView(session, rootView)){
                   try {
                       session.startVideo(videoDuration, videoVolume);
                   }catch (Exception e) {
                       //Thrown when the session has no video events
                   }
                    break;
                }
            }

    }

    public void userInteraction(View rootView, InteractionType interactionType){

        if(isInactive()){
            return;
        }

            for(OmidSession session: sessions){
                if(containsView(session, rootView)){
                    try{
                    session.userInteraction(interactionType);
                    }catch (Exception e){
                        //Thrown when the session has no video events
                    }
                    break;
                }
            }

    }

    public void playerStateChanged(View rootView, PlayerState playerState){

        if(isInactive()){
            return;
        }

            for (OmidSession session : sessions) {
                if (containsView(session, rootView)) {
                    try{
                    session.playerStateChanged(playerState);
                    }catch (Exception e){
                        //Thrown when the session has no video events
                    }
                    break;
                }
            }
    }


    /**
     * Works only for a video session whose ad events exist, which means createSession must already
     * have run.
     */
    public void videoLoaded(View rootView, boolean autoPlay){

        if(isInactive()){
            return;
        }
            for (OmidSession session : sessions) {
                if (containsView(session, rootView)) {
                   try{
                    session.signalVideoLoaded(autoPlay);
                   }catch (Exception e){
                       //Thrown when the target is not a video or no ad event was created
                   }
                    break;
                }
            }


    }

    /**
     * The check calls getInstance(), which returns this same singleton. The method skips
     * registration when omidScript or vendor is empty, or when a session already covers rootView.
     * A null resourceUrl still registers the session, but with no verification resource.
     */
    public void registerSession(View rootView, boolean video, String omidScript, String resourceUrl,
                                String vendor, String parameters, String customReferenceData, boolean nativeDisplay){
        if(getInstance().isInactive()){
            return;
        }

        if(TextUtils.isEmpty(omidScript)){
            return;
        }

        if(TextUtils.isEmpty(vendor)){
            return;
        }

            for (OmidSession session : sessions) {
                if (containsView(session, rootView)) {
                    return;
                }
            }

            // The session context and configuration are built here, while the ad session itself
            // waits for createSession.
            sessions.add(new OmidSession(rootView, partner, video, omidScript, resourceUrl, vendor,
                    parameters, customReferenceData, nativeDisplay));

    }

    /**
     * Only takes effect after createSession; before that the session throws, and the obstructions
     * are silently dropped.
     */
    public void addFriendlyObstructions(View rootView, View... friendlyObstructions){

        if(isInactive()){
            return;
        }
            for(OmidSession session: sessions){
                if(containsView(session, rootView)){
                   try {
                       session.addFriendlyObstructions(friendlyObstructions);
                   }catch (Exception e) {
                       //Thrown when the session has not been created
                   }
                    break;
                }
            }

    }

    public void signalLoaded(View rootView) {

        if(isInactive()){
            return;
        }
            for (OmidSession session : sessions) {
                if (containsView(session, rootView)) {
                   try {
                       session.signalLoaded();
                   }catch (Exception e) {
                       //Thrown when no ad event was created
                   }
                    break;
                }
            }

    }

    /**
     * Requires startSession to have run first; otherwise the session throws and the impression is
     * lost without notice.
     */
    public void signalImpression(View rootView) {

        if(isInactive()){
            return;
        }

            for(OmidSession session: sessions){
                if(containsView(session, rootView)){
                   try {
                       session.signalImpression();
                   } catch (Exception e) {
                       //Thrown when the session has not been started or no ad event was created
                   }
                    break;
                }
            }

    }

    public void bufferFinished(View rootView) {

        if(isInactive()){
            return;
        }

            for(OmidSession session: sessions){
                if(containsView(session, rootView)){
                   try{
                    session.bufferFinished();
                   }catch (Exception e){
                    //Thrown when the session has no video events
                   }
                    break;
                }
            }

    }

    public void bufferStarted(View rootView) {

        if(isInactive()){
            return;
        }
            for(OmidSession session: sessions){
                if(containsView(session, rootView)){
                   try{
                    session.bufferStarted();
                   }catch (Exception e){
                       //Thrown when the session has no video events
                   }
                    break;
                }
            }

    }

    public void signalComplete(View rootView) {

        if(isInactive()){
            return;
        }

            for(OmidSession session: sessions){
                if(containsView(session, rootView)){
                   try{
                       session.signalComplete();
                   }catch (Exception e){
                       //Thrown when the session has no video events
                   }
                    break;
                }
            }
    }

    public void signalFirstQuartile(View rootView) {

        if(isInactive()){
            return;
        }
            for(OmidSession session: sessions){
                if(containsView(session, rootView)){
                   try{
                    session.signalFirstQuartile();
                    }catch (Exception e){
                       //Thrown when the session has no video events
                   }
                    break;
                }
            }
    }

    public void signalMidpoint(View rootView) {

        if(isInactive()){
            return;
        }

            for(OmidSession session: sessions){
                if(containsView(session, rootView)){
                   try {
                       session.signalMidpoint();
                   }catch (Exception e){
                       //Thrown when the session has no video events
                   }
                    break;
                }
            }
    }

    public void signalPause(View rootView) {

        if(isInactive()){
            return;
        }

            for(OmidSession session: sessions){
                if(containsView(session, rootView)){
                    try{
                        session.signalPause();
                    }catch (Exception e){
                       //Thrown when the session has no video events
                   }
                    break;
                }
            }
    }

    public void signalResume(View rootView) {

        if(isInactive()){
            return;
        }

            for(OmidSession session: sessions){
                if(containsView(session, rootView)){
                   try{
                    session.signalResume();
                   }catch (Exception e){
                       //Thrown when the session has no video events
                   }
                    break;
                }
            }
    }

    public void signalThirdQuartile(View rootView) {

        if(isInactive()){
            return;
        }

            for (OmidSession session : sessions) {
                if (containsView(session, rootView)) {
                   try {
                       session.signalThirdQuartile();
                   } catch (Exception e) {
                       //Thrown when the session has no video events
                   }
                    break;
                }
            }
    }

    /**
     * Requires createSession first. A second call on a started session throws, and the error is
     * swallowed here.
     */
    public void startSession(View rootView) {

        if(isInactive()){
            return;
        }
            for(OmidSession session: sessions){
                if(containsView(session, rootView)){
                    try{
                        session.startSession();
                    }catch (Exception e){
                        //Thrown when no session was created or the session was already started
                    }
                    break;
                }
            }
    }

    /**
     * Unlike the other methods, this finishes and removes every matching session, not just the
     * first. It walks backwards so that remove(i) does not shift entries that have not been
     * checked yet.
     */
    public void removeSession(View rootView) {

        if(isInactive()){
            return;
        }

        for(int i = sessions.size() - 1;i>=0; i--){
            if(containsView(sessions.get(i), rootView)){
                // This call is not inside a try block, so an exception from finishing reaches the
                // caller, and that session stays in the list.
                sessions.get(i).finishSession();
                sessions.remove(i);
            }
        }
    }
}
