/*
 * RelativeLayout that shows a video ad from an MNGRequestAdResponse in a VideoPlayerLayout. It
 * relays the ad's lifecycle to a WebAdView.AdEventListener and to OmidManager measurement calls
 * keyed by the player. Construction builds the player, starts its measurement session and hands it
 * the content URL. Player callbacks then drive loaded, shown, quartile, click, closed and error
 * reports. release tears the session and player down.
 */
package com.soltebex.sdk.perf.video;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;
import com.soltebex.sdk.perf.omid.OmidManager;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.sdk.perf.video.util.VideoPlayerLayout;
import com.soltebex.sdk.perf.view.WebAdView;

import java.io.IOException;

public class VideoAdView extends RelativeLayout implements VideoPlayerLayout.VideoEventListener, VideoPlayerLayout.VideoInfoListener {


    private MNGRequestAdResponse adResponse;
    private WebAdView.AdEventListener listener;
    private VideoPlayerLayout player;


    /**
     * Starts below 10 so that no quartile counts as sent yet; nothing resets it.
     */
    private int lastProgressMilestone = -10;


    public VideoAdView(Context context, MNGRequestAdResponse ad, WebAdView.AdEventListener listener) {
        super(context);

        this.listener = listener;
        this.adResponse = ad;

        initialize();
    }

    // Reports each quartile once; the milestone marks the last one sent (10, 20, 30)
    private void reportProgress(int progress) {
        // progress is cast to float before dividing, so the ratio is fractional. With a duration
        // of 20000 and progress 16000 it is 0.8. If no earlier call crossed a threshold, all three
        // signals go out in one call, first quartile to third, leaving the milestone at 30.
        float percent = (float) progress / player.getMediaDuration();

        if (percent > 0.25 && lastProgressMilestone < 10) {
            OmidManager.getInstance().signalFirstQuartile(player);
            lastProgressMilestone = 10;
        }

        if (percent > 0.5 && lastProgressMilestone < 20) {
            OmidManager.getInstance().signalMidpoint(player);
            lastProgressMilestone = 20;
        }

        if (percent > 0.75 && lastProgressMilestone < 30) {
            OmidManager.getInstance().signalThirdQuartile(player);
            lastProgressMilestone = 30;
        }

    }

    private void notifyError(String error) {
        if(listener != null){
            listener.onAdError(error);
        }
    }

    private void setupVideo() {
        player = new VideoPlayerLayout(this.getContext(), adResponse.getVideoSettings(), adResponse.getBackground());
        // The session is registered, created and started in that order, all before the player is
        // given its media.
        OmidManager.getInstance().registerSession(player,true,adResponse.getOmidScript(),adResponse.getOmidVerificationScriptUrl(),adResponse.getOmidVendorKey(),adResponse.getOmidVerificationParameters(),adResponse.getContentUrl(),false);
        OmidManager.getInstance().createSession(player);
        OmidManager.getInstance().startSession(player);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        player.setLayoutParams(layoutParams);

        player.setVideoListener(this);
        player.setVideoInfoListener(this);
        addView(player);


        // A failure to set the media is reported through onAdError, and the player stays added to
        // the view.
        try {
            player.setMediaData(adResponse.getContentUrl());
        } catch (IOException e) {
            notifyError("Media played error: " + e);
        }
    }

    private void initialize() {
        // With no response no player is built, so player stays null and the listener only gets an
        // error.
        if (adResponse != null) {
            setupVideo();
        } else {
            notifyError("No Ad Response");
        }
    }

    private void notifyClosed() {
        if(listener != null){
            listener.onAdClosed();
        }
    }

    private void notifyClicked() {
        if(listener != null)
            listener.onAdClicked();
    }
    private void notifyLoaded(){
        if(listener != null){
            listener.onAdLoaded();
        }
    }

    private void notifyShown(){
        if(listener != null){
            listener.onAdShown();
        }
    }

    public void release() {
        if (player != null) {
            // The session is removed while player is still set, since OmidManager calls are keyed
            // by it. Nulling it afterwards makes a second release skip this block.
            OmidManager.getInstance().removeSession(player);
            player.release();
            player = null;
        }

        this.removeAllViews();
    }


    @Override
    public void volumeChange(float volume) {
        OmidManager.getInstance().volumeChanged(player, volume);
    }

    @Override
    public void videoBufferEnd() {
        OmidManager.getInstance().bufferFinished(player);
    }

    @Override
    public void videoBufferStart() {
        OmidManager.getInstance().bufferStarted(player);
    }

    @Override
    public void videoClicked() {
        // With a non-empty click URL the tap is recorded as a click and the URL is opened;
        // otherwise it counts as an accepted invitation. onAdClicked fires either way.
        if (adResponse.getUrlClick() != null && !adResponse.getUrlClick().isEmpty()) {
            OmidManager.getInstance().userInteraction(player, InteractionType.CLICK);
            MNGUtils2.openUrl(adResponse.getUrlClick(),adResponse.getClickType(),getContext());
        } else {
            OmidManager.getInstance().userInteraction(player, InteractionType.INVITATION_ACCEPTED);
        }
        notifyClicked();
    }

    @Override
    public void videoCompleted() {
        // The listener learns the ad closed before completion is signalled to OmidManager.
        notifyClosed();
        OmidManager.getInstance().signalComplete(player);
    }

    @Override
    public void videoError() {
        notifyError("Video failed to load");
    }

    @Override
    public void videoPaused() {
        OmidManager.getInstance().signalPause(player);
    }

    @Override
    public void videoPlay(boolean start) {
        // Every play event starts measurement with the current duration and volume; only a play
        // flagged as a start also reports the ad as shown.
        OmidManager.getInstance().startVideo(player, player.getMediaDuration(), player.getMediaVolume());
        OmidManager.getInstance().playerStateChanged(player, PlayerState.NORMAL);
        if (start) {
            notifyShown();
        }
    }

    @Override
    public void videoPrepared() {
        // Autoplay follows the response's video settings, while videoLoaded receives the player's
        // own autoplay flag; onAdLoaded fires whether or not playback began.
        if (adResponse.getVideoSettings().isAutoplay()) {
            player.play();
        }
        OmidManager.getInstance().videoLoaded(player, player.isAutoPlayEnabled());
        notifyLoaded();
    }

    @Override
    public void videoProgress(int progress) {
        reportProgress(progress);
    }

    @Override
    public void videoResumed() {
    }

}
