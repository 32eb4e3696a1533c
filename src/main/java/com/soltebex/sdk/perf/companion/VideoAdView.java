/*
 * Hosts a VAST video ad: a VideoPlayerLayout child plays the media file, and this view turns the
 * player's callbacks into VAST tracker requests through TrackingEventSender, Open Measurement
 * signals through OmidManager, and AdEventListener callbacks. Each constructor first registers and
 * starts the measurement session, then configure reads the response and creates the player, then
 * the media URL is handed to the player. Prepared, progress, click, pause and completion events
 * from the player then drive all tracking. The playback position is kept in the shared
 * MNGVastConfiguration, so trackers and the seek on prepare read the same value. In full-screen
 * mode the view sizes itself to the window and re-centres its children before every draw.
 */
package com.soltebex.sdk.perf.companion;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;
import com.soltebex.config.AdServerConfig;
import com.soltebex.sdk.perf.omid.OmidManager;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.ClickType;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.sdk.perf.view.ViewSizeUtils;
import com.soltebex.sdk.perf.vast.util.MAdvertiseVerification;
import com.soltebex.sdk.perf.vast.util.MNGMediaFile;
import com.soltebex.sdk.perf.vast.util.MNGTracker;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.perf.vast.util.VastError;
import com.soltebex.sdk.perf.video.util.MNGVideoSettings;
import com.soltebex.sdk.perf.video.util.VideoEndCardLayout;
import com.soltebex.sdk.perf.video.util.VideoPlayerLayout;

import java.io.IOException;
import java.util.List;

public class VideoAdView extends RelativeLayout implements VideoPlayerLayout.VideoEventListener,
    VideoPlayerLayout.VideoInfoListener,
    CompanionWebView.CompanionClickListener {

    /**
     * Highest quartile already signalled: -10 means none, then 10, 20 and 30 for the first, second
     * and third, so each quartile is reported at most once.
     */
    private int quartileMark = -10;

    /**
     * Cleared in onDetachedFromWindow; the delayed impression task checks it before sending.
     */
    private boolean attached = true;

    private ClickType clickType;

    private MNGMediaFile mediaFile;

    private AdEventListener listener;

    private boolean fullScreen;

    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    private VideoPlayerLayout videoView;

    private MNGVastConfiguration vastConfig;

    private MNGVideoSettings videoSettings;

    private TrackingEventSender trackingSender;

    /**
     * Set by onWindowFocusChanged; videoProgress pauses playback instead of recording progress
     * while this is false.
     */
    private boolean windowFocused = true;

    // Y position that centers a child of the given height within the available area
    private int computeCenterOffset(int childHeight) {
        int[] viewPosition = new int[2];
        int[] anchorPosition = new int[2];
        int location;
        getLocationOnScreen(viewPosition);
        ViewSizeUtils.getRootFrameLayout(getContext()).getLocationOnScreen(anchorPosition);
        int displayHeight = ViewSizeUtils.getAvailableHeight(getContext(), this);
        // Distance of this view's top below the root frame's top plus the top inset. For example,
        // a view at screen y 300, root at 0, inset 50, available height 1000 and a child 400 tall
        // give 250 and an offset of (1000 - 400) / 2 - 250 = 50.
        location = viewPosition[1] - (anchorPosition[1] + AdServerConfig.topInset);
        return  ((displayHeight - childHeight) / 2) - location;
    }

    public interface AdEventListener {
        void onCompleted();

        void onError(Exception e);

        void onClosed();

        void onAdClicked();

        void onAdShown();
    }

    public VideoAdView(Context context, MNGRequestAdResponse response, AdEventListener listener) {
        super(context);
        initVerification(response);
        configure(response, listener, false);
        prepareMedia();
    }

    public VideoAdView(Context context, MNGRequestAdResponse response,
                       AdEventListener listener, boolean fullScreen) {
        super(context);
        initVerification(response);
        configure(response, listener, fullScreen);
        prepareMedia();
        // Only the full-screen constructor starts pre-draw re-centring.
        startIfFullScreen();
    }

    private VideoPlayerLayout createVideoView(MNGVideoSettings config, int background) {
        final VideoPlayerLayout videoView = new VideoPlayerLayout(getContext(), config, background);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(params);
        videoView.setVideoListener(this);
        videoView.setVideoInfoListener(this);
        videoView.setAdConfiguration(vastConfig, this);
        // Maps end-card control events to tracker lists; any other event name returns without
        // sending anything.
        videoView.setControlListener(new VideoEndCardLayout.EventListener() {
            @Override
            public void onEvent(String eventName) {
                List<MNGTracker> trackers;
                switch (eventName) {
                    case "video_audio_event_mute":
                        trackers = vastConfig.getMuteTrackers();
                        break;
                    case "video_audio_event_unmute":
                        trackers = vastConfig.getUnmuteTrackers();
                        break;
                    case "video_companion_event_landscape":
                        trackers = vastConfig.getLandscapeCompanionAd().getCreativeViewTrackers();
                        break;
                    case "video_companion_event_portrait":
                        trackers = vastConfig.getPortraitCompanionAd().getCreativeViewTrackers();
                        break;
                    default:
                        return;
                }
                // The field videoView is used here, not the local one, because configure assigns
                // that field once this method returns.
                trackingSender.sendTrackingEvents(trackers, null,
                    VideoAdView.this.videoView.getMediaProgress(), mediaFile.getMediaUrl(),
                    getContext(), null);
            }
        });
        addView(videoView);
        return videoView;
    }

    private void repositionChildren() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int measuredHeight = child.getMeasuredHeight();
            int y = computeCenterOffset(measuredHeight);
            // Only web view children are invalidated, and only when their Y position actually
            // moved.
            boolean needRepaint = child.getY() != y;
            child.setY(y);
            if (child instanceof WebView && needRepaint) {
                child.invalidate();
            }
        }
    }

    private void initVerification(MNGRequestAdResponse response) {
        MAdvertiseVerification acceptedVerificationTracker = (response.getVastConfiguration() == null) ? null
            : response.getVastConfiguration().getVerification();
        String omidScript = response.getOmidScript();
        String vendor = null;
        String scriptUrl = null;
        String parameters = null;
        if (acceptedVerificationTracker != null) {
            scriptUrl = acceptedVerificationTracker.getScriptUrl();
            vendor = acceptedVerificationTracker.getVendor();
            parameters = acceptedVerificationTracker.getParameters();
        }
        // Each value falls back separately to the response-level Open Measurement value when the
        // VAST verification node lacks it or is absent.
        if (vendor == null) {
            vendor = response.getOmidVendorKey();
        }
        if (scriptUrl == null) {
            scriptUrl = response.getOmidVerificationScriptUrl();
        }
        if (parameters == null) {
            parameters = response.getOmidVerificationParameters();
        }
        // The session has to be registered before registerSession creates and starts it.
        OmidManager.getInstance().registerSession(this, true, omidScript, scriptUrl, vendor, parameters, response.getContentUrl(), false);
        registerSession();
    }

    private void configure(MNGRequestAdResponse response, final AdEventListener listener,
                           boolean fullScreen) {
        trackingSender = TrackingEventSender.getInstance();
        videoSettings = response.getVideoSettings();
        vastConfig = response.getVastConfiguration();
        clickType = response.getClickType();
        this.listener = listener;
        mediaFile = vastConfig.getMediaFile();
        this.fullScreen = fullScreen;
        videoView = createVideoView(videoSettings, response.getBackground());
    }

    private void setPreDrawEnabled(boolean enable) {
        if (preDrawListener != null) {
            // The listener is removed before it is added again so it is never registered twice;
            // with no listener this does nothing.
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            if (enable) {
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        }
    }

    private void registerSession() {
        OmidManager.getInstance().createSession(this);
        OmidManager.getInstance().startSession(this);
    }

    private void createPreDrawListener() {
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                repositionChildren();
                return true;
            }
        };
    }

    private void startIfFullScreen() {
        if (fullScreen) {
            enablePreDraw();
        }
    }

    private void prepareMedia() {
        try {
            videoView.setMediaData(mediaFile.getMediaUrl());
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(new Exception("videoError"));
            }
        }
    }

    private void enablePreDraw() {
        createPreDrawListener();
        setPreDrawEnabled(true);
    }

    // Impression trackers fire only if the view is still attached after a short delay
    private void scheduleDelayedTracking() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the view was detached during the 600 ms wait, no impression is sent.
                if (attached) {
                    trackingSender.sendTrackingEvents(vastConfig.getImpressionTrackers(), null,
                        vastConfig.getPlaybackPosition(), mediaFile.getMediaUrl(), getContext(),
                        null);
                }
            }
        }, 600);
    }

    @Override
    public void onCompanionClick(String clickThroughUrl) {
        if (clickThroughUrl != null && !clickThroughUrl.isEmpty()) {
            // An empty or null click-through URL opens nothing, but the companion click trackers
            // and onClosed still fire.
            MNGUtils2.openUrl(clickThroughUrl, clickType, getContext());
        }
        trackingSender.sendTrackingEvents(videoView.getCompanionConfig().getClickTrackers(), null, videoView.getMediaProgress(),
            mediaFile.getMediaUrl(),
            getContext(), null);
        if (listener != null) {
            listener.onClosed();
        }
    }

    public void close() {
        // The measurement session is removed first; then close trackers are sent at the stored
        // position, the player is released, and the view takes itself out of its parent.
        OmidManager.getInstance().removeSession(this);
        trackingSender.sendTrackingEvents(vastConfig.getCloseTrackers(), null,
            vastConfig.getPlaybackPosition(), mediaFile.getMediaUrl(), getContext(),
            null);
        videoView.release();
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullScreen) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            // If the window size is unavailable, the incoming height spec is used as the base
            // before the inset is subtracted.
            int realHeight = heightMeasureSpec;
            int[] windowSpec = ViewSizeUtils.getWindowSize(getContext());
            if (windowSpec != null) {
                realHeight = windowSpec[1];
            }
            realHeight = realHeight - AdServerConfig.topInset;
            // Both dimensions are forced EXACTLY: width is the display width, height is the window
            // height minus the top inset.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(metrics.widthPixels, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        windowFocused = hasWindowFocus;
        // Returning focus resumes a paused player; losing focus is handled in videoProgress.
        if (hasWindowFocus && videoView != null && videoView.isPaused()) {
            videoView.play();
        }
    }

    @Override
    public void videoBufferEnd() {
        OmidManager.getInstance().bufferFinished(this);
    }

    @Override
    public void videoBufferStart() {
        OmidManager.getInstance().bufferStarted(this);
    }

    @Override
    public void videoClicked() {
        // With a click-through URL the interaction is reported as a click and the URL is opened;
        // without one it is reported as an accepted invitation. In both cases the click trackers
        // and onAdClicked follow.
        if (vastConfig.getClickThroughUrl() != null && !vastConfig.getClickThroughUrl().isEmpty()) {
            OmidManager.getInstance().userInteraction(this, InteractionType.CLICK);
            MNGUtils2.openUrl(vastConfig.getClickThroughUrl(), clickType, getContext());
        } else {
            OmidManager.getInstance().userInteraction(this, InteractionType.INVITATION_ACCEPTED);
        }
        trackingSender.sendTrackingEvents(vastConfig.getClickTrackers(), null, videoView.getMediaProgress(), mediaFile.getMediaUrl(),
            getContext(), null);
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void videoCompleted() {
        OmidManager.getInstance().signalComplete(this);
        trackingSender.sendTrackingEvents(vastConfig.getCompleteTrackers(), null,
            vastConfig.getPlaybackPosition(), mediaFile.getMediaUrl(), getContext(),
            null);
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public void videoError() {
        // Error trackers carry the linear-ad error code; the player is then released and removed
        // from this layout before the listener is told.
        trackingSender.sendTrackingEvents(vastConfig.getErrorTrackers(),
            VastError.VAST_LINEAR_AD_ERROR,
            vastConfig.getPlaybackPosition(),
            mediaFile.getMediaUrl(),
            getContext(),
            null);
        videoView.release();
        removeView(videoView);
        if (listener != null) {
            listener.onError(new Exception("videoError"));
        }
    }

    @Override
    public void videoPaused() {
        OmidManager.getInstance().signalPause(this);
        trackingSender.sendTrackingEvents(vastConfig.getPauseTrackers(), null, videoView.getMediaProgress(), mediaFile.getMediaUrl(),
            getContext(), null);
    }

    @Override
    public void videoPlay(boolean firstPlay) {
        OmidManager.getInstance().startVideo(this, videoView.getMediaDuration(), videoView.getMediaVolume());
        OmidManager.getInstance().playerStateChanged(this, PlayerState.NORMAL);
        // The first play sends start trackers; any later play sends unmute trackers.
        if (!firstPlay) {
            trackingSender.sendTrackingEvents(vastConfig.getUnmuteTrackers(), null, vastConfig.getPlaybackPosition(),
                vastConfig.getMediaFile().getMediaUrl(), getContext(), null);
        } else {
            trackingSender.sendTrackingEvents(vastConfig.getStartTrackers(), null, vastConfig.getPlaybackPosition(),
                vastConfig.getMediaFile().getMediaUrl(), getContext(), null);
        }

    }

    @Override
    public void videoPrepared() {
        OmidManager.getInstance().videoLoaded(this, videoView.isAutoPlayEnabled());
        int videoDuration = videoView.getMediaDuration();
        // The player's duration fills the VAST duration only when the VAST has none and the player
        // reports a value other than -1.
        if (vastConfig.getDuration() == null && videoDuration != -1) {
            vastConfig.setDuration(videoDuration);
        }
        // Seeking to the stored position lets playback continue from where an earlier session left
        // off.
        videoView.seekTo(vastConfig.getPlaybackPosition());
        if (videoSettings.isAutoplay()) {
            videoView.play();
        }
        // Impression trackers are delayed, but the Open Measurement impression and onAdShown fire
        // at once.
        scheduleDelayedTracking();
        OmidManager.getInstance().signalImpression(this);
        if (listener != null) {
            listener.onAdShown();
        }
    }

    @Override
    public void videoProgress(int position) {
        if (windowFocused) {
            // The position is stored before the progress trackers run, so they see the current
            // value.
            vastConfig.setPlaybackPosition(position);
            vastConfig.sendProgressTrackers();
            if (videoView != null && position != 0) {
                // Thresholds are strictly greater than, and several can pass in one call. With a
                // 20000 duration, position 11000 gives 0.55, so from -10 the first quartile and
                // the midpoint are both signalled, leaving 20.
                float completionRatio = (float) position / videoView.getMediaDuration();
                if (completionRatio > 0.25f) {
                    if (quartileMark < 10) {
                        OmidManager.getInstance().signalFirstQuartile(this);
                        quartileMark = 10;
                    }
                }
                if (completionRatio > 0.5f) {
                    if (quartileMark < 20) {
                        OmidManager.getInstance().signalMidpoint(this);
                        quartileMark = 20;
                    }
                }
                if (completionRatio > 0.75f) {
                    if (quartileMark < 30) {
                        OmidManager.getInstance().signalThirdQuartile(this);
                        quartileMark = 30;
                    }
                }
            }
        } else {
            // While the window is unfocused, the position is not recorded and playback is paused
            // on each progress tick.
            videoView.pause();
            OmidManager.getInstance().signalPause(this);
        }
    }

    @Override
    public void videoResumed() {
        OmidManager.getInstance().signalResume(this);
        trackingSender.sendTrackingEvents(vastConfig.getResumeTrackers(), null, vastConfig.getPlaybackPosition(),
            mediaFile.getMediaUrl(), getContext(), null);
    }

    @Override
    public void volumeChange(float volume) {
        OmidManager.getInstance().volumeChanged(this, volume);
    }
}
