/*
 * Plays a video from a URL through a MediaPlayer onto a TextureView. The texture is scaled to fit
 * the layout while keeping the video's aspect ratio, and a blurred copy of each frame can be
 * painted behind it. setMediaData must run before playback: it creates the player, sets the
 * starting volume, wires the player callbacks and attaches the surface once the TextureView's
 * SurfaceTexture exists. play, pause and stop drive the player, a main-thread Handler polls
 * progress, and audio focus changes mute or restore sound. Events go out through
 * VideoEventListener and VideoInfoListener, while the end-card layer on top sends mute, unmute and
 * replay requests back in.
 */
package com.soltebex.sdk.perf.video.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.soltebex.R;
import com.soltebex.sdk.perf.companion.VideoAdView;
import com.soltebex.sdk.perf.vast.util.MNGCompanionAdConfiguration;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;

import java.io.IOException;

/*
 * This is the core class which displays the native video.
 * */
public class VideoPlayerLayout extends RelativeLayout {
    /**
     * Set while a one-shot global-layout listener is registered, so repeated scheduleLayoutFit
     * calls add only one listener; the listener clears it after running.
     */
    boolean layoutPending = false;
    private MediaPlayer mediaPlayer;
    private VideoEventListener videoListener;
    private VideoInfoListener videoInfoListener;
    private VideoEndCardLayout controlLayer;
    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private TextureView textureView;
    private ProgressBar progressBar;
    private Bitmap frameBitmap;
    private Bitmap blurBitmap;
    private Bitmap coverPlaceholder;
    private View backgroundView;
    private FrameLayout clickMaskLayout;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private AudioManager audioManager;
    private ImageView frameView;
    private MNGVideoSettings settings;
    /**
     * Set by play() and not cleared in this class; a surface that becomes available later uses it
     * to start playback, and a destroyed surface uses it to pause.
     */
    private boolean playRequested;
    /**
     * paused and played choose the event play() sends: videoResumed after a pause, otherwise
     * videoPlay with firstPlay true only before the first play.
     */
    private boolean paused;
    private boolean played;
    private int backgroundColor = Color.BLACK;
    /**
     * Current volume, 0 or 1 wherever this class sets it; volumeBeforeDuck keeps the value from
     * before an audio-focus loss so a later gain can restore it.
     */
    private float mediaVolume;
    private float volumeBeforeDuck;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 50 ms until stopProgressUpdates removes it, but reports a position only
     * while the player is actually playing, so after completion it keeps polling silently.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (videoListener != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
                videoListener.videoProgress(mediaPlayer.getCurrentPosition());
            }
            handler.postDelayed(this, 50);
        }
    };
    /**
     * Together with bufferEnded, makes videoBufferStart and videoBufferEnd fire once per cycle:
     * play() opens a cycle, a 100% buffering update closes it.
     */
    private boolean buffering = false;
    private boolean bufferEnded = false;

    public VideoPlayerLayout(Context context, MNGVideoSettings settings, int backgroundColor) {
        super(context);
        setKeepScreenOn(true);
        this.settings = settings;
        this.backgroundColor = backgroundColor;
        initViews(context);
    }

    private void initViews(Context context) {
        setupAudioManager(context);
        setupTextureView(context);
        setupControlLayer(context);

        backgroundView = new View(context);
        backgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backgroundView.setBackgroundColor(Color.BLACK);

        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frameView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        progressBar.setLayoutParams(params);
        progressBar.setVisibility(GONE);

        // Later children draw on top: blurred cover, then background tint, video, click mask,
        // spinner and finally the control layer, which therefore receives touches first.
        super.addView(frameView);
        super.addView(backgroundView);
        super.addView(textureView);
        super.addView(clickMaskLayout);
        super.addView(progressBar);
        super.addView(controlLayer);
    }

    private void invalidateCover() {
        if (frameView != null) {
            frameView.invalidate();
        }
    }

    private void releaseAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Defers fitVideoToView to the next global layout pass; the listener removes itself, so it
     * runs once per scheduling.
     */
    private void scheduleLayoutFit() {
        if (layoutPending) {
            return;
        }

        layoutPending = true;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fitVideoToView();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutPending = false;
            }
        });
    }

    private void requestAudioFocus() {
        if (audioManager != null) {
            // Requests transient focus on the music stream; the listener built in
            // setupAudioManager handles the later focus changes.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * The first call creates the RenderScript context, allocations bound to frameBitmap and
     * blurBitmap, and the blur script with its radius and input. Because the allocations take
     * their size from those bitmaps, ensureBitmaps must have created them first. Each call then
     * runs the blur into the output and copies it back into frameBitmap, the bitmap frameView
     * shows. A radius outside the intrinsic's allowed range throws, which updateBlurFrame catches.
     */
    private void blurFrame() {

        //lazy init of renderscript context and allocators
        if (renderScript == null) {
            renderScript = RenderScript.create(getContext());
            inputAllocation = Allocation.createFromBitmap(renderScript, frameBitmap);
            outputAllocation = Allocation.createFromBitmap(renderScript, blurBitmap);
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

            if (blurScript != null) {
                if (settings != null) {
                    blurScript.setRadius(settings.getRadius());
                }
                if (inputAllocation != null) {
                    blurScript.setInput(inputAllocation);
                }
            }
        }
        // textureView.getBitmap wrote new pixels into frameBitmap after the allocation was
        // created, so they must be synced into the input allocation before blurring.
        if (inputAllocation != null)
            inputAllocation.syncAll(Allocation.USAGE_SCRIPT);
        if (outputAllocation != null && blurScript != null && frameBitmap != null) {

            blurScript.forEach(outputAllocation);
            outputAllocation.copyTo(frameBitmap);
        }
    }

    /**
     * Creates both bitmaps once, at the video's size; a 1280x720 video gives two 1280x720 ARGB
     * bitmaps of 3,686,400 bytes each.
     */
    private void ensureBitmaps() {


        if (frameBitmap == null) {
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();
            try {
                frameBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
            } catch (IllegalArgumentException e) {

                // While the video size is still 0, createBitmap throws and frameBitmap stays null,
                // so creation is retried on the next frame.
                return;
            }
            blurBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);

            if (frameView != null) {
                // frameView shows frameBitmap itself, so blurring in place only needs an
                // invalidate to appear.
                frameView.setImageBitmap(frameBitmap);
            }
        }
    }

    /**
     * Runs on each texture update when blur is on: copies the current video frame into
     * frameBitmap, blurs it in place and redraws the cover. Any exception while blurring skips the
     * redraw for that frame.
     */
    private synchronized void updateBlurFrame() {
        if (settings.isBlur()) {
            synchronized (this) {
                ensureBitmaps();
                if (textureView != null && frameBitmap != null && !frameBitmap.isRecycled()) {
                    textureView.getBitmap(frameBitmap);
                }
                try {
                    blurFrame();
                } catch (Exception e) {

                    return;
                }
            }
            invalidateCover();
        }
    }

    /**
     * Scales the texture to the largest size that fits inside this layout at the video's aspect
     * ratio. Example: a 1080x1920 layout and a 1280x720 video give factors 0.84375 and 2.67; the
     * smaller wins, so the texture becomes 1080x607.
     */
    private void fitVideoToView() {
        float videoWidth = 0, videoHeight = 0;
        if (mediaPlayer != null) {
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();
        }
        // Before layout or before the player knows the video size, the fit is retried after the
        // next layout pass.
        if (getHeight() == 0 || getWidth() == 0 || videoHeight == 0 || videoWidth == 0) {

            scheduleLayoutFit();
            return;
        }

        float factor = Math.min(getWidth() / videoWidth, getHeight() / videoHeight);
        if (factor == 0) {
            return;
        }
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        params.width = (int) (videoWidth * factor);
        params.height = (int) (videoHeight * factor);
        textureView.setLayoutParams(params);

        // The control layer receives the same size so its fade covers exactly the video area.
        controlLayer.setFadeLayout(params, settings.getOpacity());


    }

    /**
     * Both loss cases mute the player and report 0 only if sound was on; after the switch they
     * save the previous volume and zero mediaVolume. A gain restores the saved volume. Any other
     * focus change, such as a duckable loss, is ignored.
     */
    private void setupAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (mediaPlayer == null) {
                    return;
                }

                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        mediaPlayer.setVolume(0f, 0f);
                        if (videoInfoListener != null && mediaVolume != 0.0f) {
                            videoInfoListener.volumeChange(0.0f);
                        }
                        if (controlLayer != null) {
                            controlLayer.mute();
                        }

                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        mediaPlayer.setVolume(0f, 0f);
                        if (videoInfoListener != null && mediaVolume != 0.0f) {
                            videoInfoListener.volumeChange(0.0f);
                        }
                        if (controlLayer != null) {
                            controlLayer.mute();
                        }

                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:

                        // Restores whatever was saved at the last loss, so a video that was muted
                        // before losing focus stays muted.
                        mediaPlayer.setVolume(volumeBeforeDuck, volumeBeforeDuck);
                        if (videoInfoListener != null && volumeBeforeDuck != 0.0f) {
                            videoInfoListener.volumeChange(volumeBeforeDuck);
                        }
                        if (controlLayer != null) {
                            if (volumeBeforeDuck == 0) {
                                controlLayer.mute();
                            } else {
                                controlLayer.unmute();
                            }
                        }
                        mediaVolume = volumeBeforeDuck;
                        return;
                    default:
                        return;
                }

                // Reached only from the two loss cases, because gain and default return early.
                volumeBeforeDuck = mediaVolume;
                mediaVolume = 0;
            }
        };
    }

    /**
     * Control-layer events are ignored until setMediaData has created the player. Mute releases
     * audio focus and unmute requests it; replay goes through play() like any other start.
     */
    private void setupControlLayer(Context context) {
        controlLayer = new VideoEndCardLayout(context);
        controlLayer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        controlLayer.addListener(new VideoEndCardLayout.EventListener() {
            @Override
            public void onEvent(String event) {
                if (mediaPlayer == null) { return; }
                switch (event) {
                    case "video_audio_event_mute":
                        mediaVolume = 0.0f;
                        mediaPlayer.setVolume(0, 0);
                        releaseAudioFocus();
                        if (videoInfoListener != null) {
                            videoInfoListener.volumeChange(0.0f);
                        }
                        break;
                    case "video_audio_event_unmute":
                        mediaVolume = 1.0f;
                        mediaPlayer.setVolume(1, 1);
                        requestAudioFocus();
                        if (videoInfoListener != null) {
                            videoInfoListener.volumeChange(1.0f);
                        }
                        break;
                    case "video_audio_event_replay":
                        play();
                        break;
                }
            }
        });
        // Clicks that reach the control layer without being handled there are reported as video
        // clicks.
        controlLayer.setFallbackClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoListener != null) {
                    videoListener.videoClicked();
                }
            }
        });
    }

    /**
     * The texture starts with WRAP_CONTENT width until fitVideoToView sets an exact size. The
     * click mask shares the same LayoutParams instance, so the sizes fitVideoToView writes apply
     * to it too, and clicks are caught over the video area.
     */
    private void setupTextureView(Context context) {
        textureView = new TextureView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        textureView.setLayoutParams(params);
        textureView.setId(R.id.blurClickMaskId);

        clickMaskLayout = new FrameLayout(context);
        clickMaskLayout.setLayoutParams(params);
        clickMaskLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (videoListener != null) {
                    videoListener.videoClicked();
                }

            }
        });


    }

    /**
     * Stops the control layer and player first, then nulls the handler and task so later start and
     * stop calls of progress updates do nothing. It then frees the player, views, bitmaps and
     * RenderScript objects. Nothing here recreates them, so the layout cannot play again
     * afterwards.
     */
    public void release() {
        controlLayer.release();
        stop();
        progressTask = null;
        handler = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();

        }
        mediaPlayer = null;
        videoListener = null;


        removeAllViews();

        textureView = null;
        progressBar = null;
        frameView = null;

        if (frameBitmap != null && !frameBitmap.isRecycled())
            frameBitmap.recycle();
        frameBitmap = null;

        if (blurBitmap != null && !blurBitmap.isRecycled())
            blurBitmap.recycle();
        blurBitmap = null;

        if (renderScript != null)
            renderScript.destroy();
        renderScript = null;

        if (inputAllocation != null)
            inputAllocation.destroy();
        inputAllocation = null;

        if (outputAllocation != null)
            outputAllocation.destroy();
        outputAllocation = null;

        if (blurScript != null) blurScript.destroy();
        blurScript = null;
        progressBar = null;
        backgroundView = null;
        clickMaskLayout = null;
        audioManager = null;

    }

    /**
     * Position is in milliseconds, as MediaPlayer.seekTo expects; without a player the call does
     * nothing.
     */
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    public void setAdConfiguration(MNGVastConfiguration adConfiguration, VideoAdView adView) {
        controlLayer.setVastConfiguration(adConfiguration, adView);
    }

    public void setControlListener(VideoEndCardLayout.EventListener listener) {
        controlLayer.addListener(listener);
    }

    /**
     * Returns null rather than false when no settings were given.
     */
    public Boolean isAutoPlayEnabled() {
        if (settings != null) {
            return settings.isAutoplay();
        }
        return null;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Marks the pause so the next play() reports videoResumed, and stops progress polling; audio
     * focus is kept.
     */
    public void pause() {
        paused = true;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (videoListener != null) {
            videoListener.videoPaused();
        }
        stopProgressUpdates();

    }

    public MNGCompanionAdConfiguration getCompanionConfig() {
        return controlLayer.getCompanionConfig();
    }

    /**
     * -1 marks that no player has been created yet.
     */
    public int getMediaDuration() {

        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return -1;
    }

    public int getMediaProgress() {

        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public float getMediaVolume() {

        return mediaVolume;
    }

    /**
     * Focus is requested only when sound is on. playRequested is set even without a player, so a
     * surface that becomes available later calls play() again.
     */
    public void play() {
        if (mediaVolume > 0.0f) {
            requestAudioFocus();
        }
        controlLayer.returnToVideo();
        fitVideoToView();
        playRequested = true;
        if (mediaPlayer != null) {
            mediaPlayer.start();
            startProgressUpdates();
            // The buffer-start event fires only when no cycle is open, that is on the first play
            // or after a 100% buffering update.
            if (!buffering && videoInfoListener != null) {
                videoInfoListener.videoBufferStart();
                buffering = true;
                bufferEnded = false;
            }
        }
        // Example: the first call sends videoPlay(true), a replay after completion sends
        // videoPlay(false), and a call after pause() sends videoResumed.
        if (paused) {
            if (videoListener != null) {
                videoListener.videoResumed();
            }
        } else {
            if (videoListener != null) {
                videoListener.videoPlay(!played);
            }
        }
        paused = false;
        played = true;
    }

    /**
     * Removing the task before posting keeps a single polling loop even when this is called
     * repeatedly.
     */
    public void startProgressUpdates() {
        if (handler != null && progressTask != null) {
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        stopProgressUpdates();
        releaseAudioFocus();
    }

    public void stopProgressUpdates() {
        if (handler != null && progressTask != null) {
            handler.removeCallbacks(progressTask);
        }
    }

    /**
     * An orientation change alters this view's size, so the video is refitted once the new layout
     * is done.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        scheduleLayoutFit();
    }

    public void setCoverPlaceholder(Bitmap bitmap) {
        this.coverPlaceholder = bitmap;
    }

    /**
     * Order matters: the volume is set on the new player before the data source, every listener is
     * attached before prepareAsync, and the surface is bound only when the TextureView reports it.
     * An audio value other than the three handled leaves the player's default volume and
     * mediaVolume unchanged. setDataSource can throw IOException.
     */
    public void setMediaData(String url) throws IOException {
        progressBar.setVisibility(VISIBLE);
        mediaPlayer = new MediaPlayer();

        float startVolume = 0f;

        switch (settings.getAudio()) {
            case "on":
                startVolume = 1f;
                if (controlLayer != null) {
                    controlLayer.unmute();
                }
                mediaVolume = startVolume;
                mediaPlayer.setVolume(startVolume, startVolume);
                break;
            case "muted":
                startVolume = 0f;
                if (controlLayer != null) {
                    controlLayer.mute();
                }
                mediaVolume = startVolume;
                mediaPlayer.setVolume(startVolume, startVolume);
                break;
            case "auto":
                startVolume = 1f;
                // In auto mode the ringer volume decides the start: a silent ringer starts the
                // video muted, any other level starts it at full volume.
                int volumeValue = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                if (volumeValue == 0) {
                    startVolume = 0f;
                    if (controlLayer != null) {
                        controlLayer.mute();
                    }
                } else {
                    startVolume = 1f;
                    if (controlLayer != null) {
                        controlLayer.unmute();
                    }
                }
                mediaVolume = startVolume;
                mediaPlayer.setVolume(startVolume, startVolume);
                break;
            default:
                break;
        }
        mediaPlayer.setDataSource(url);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // The video size is known now, so the fit can succeed. With autoplay the end card
                // is cleared, otherwise the replay control is shown; neither starts playback here.
                fitVideoToView();
                progressBar.setVisibility(GONE);
                if (settings.isAutoplay()) {
                    controlLayer.returnToVideo();
                } else {
                    controlLayer.showReplay();
                }
                if (videoListener != null) {
                    videoListener.videoPrepared();
                }

            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (videoListener != null) {
                    videoListener.videoError();
                }
                // Returning false makes MediaPlayer also call the completion listener, so an error
                // shows the end card as well.
                return false;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {


                // The end card gets the last frame from the texture, and the placeholder only
                // while it is not recycled.
                if (controlLayer != null) {
                    Bitmap lastFrame = null;
                    if (textureView != null) {
                        lastFrame = textureView.getBitmap();
                    }

                    controlLayer.showEndCard(lastFrame, coverPlaceholder != null && !coverPlaceholder.isRecycled() ? coverPlaceholder : null, backgroundColor);
                }
                if (videoListener != null) {
                    videoListener.videoCompleted();
                }
                releaseAudioFocus();

            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Reports buffer end once, when loading reaches 100%, and closes the cycle so the
                // next play() can open a new one.
                if (!bufferEnded && percent == 100 && videoInfoListener != null) {
                    videoInfoListener.videoBufferEnd();
                    bufferEnded = true;
                    buffering = false;
                }
            }
        });


        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

                // The player is detached first, then given a Surface wrapping the new texture.
                mediaPlayer.setSurface(null);
                mediaPlayer.setSurface(new Surface(surface));
                if (playRequested) {
                    play();
                }


                // With blur, the background tint becomes translucent at the configured opacity
                // over the blurred cover; without it, an opaque solid color hides the cover.
                if (settings.isBlur()) {
                    backgroundView.setAlpha(settings.getOpacity());
                } else {

                    backgroundView.setBackgroundColor(backgroundColor);
                    backgroundView.setAlpha(1f);
                }

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (playRequested) {
                    pause();
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {


                // The surface is rebound on resize only once playback has been requested.
                if (mediaPlayer != null && playRequested) {
                    mediaPlayer.setSurface(null);
                    mediaPlayer.setSurface(new Surface(surface));

                }

            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                if (settings.isBlur()) {
                    updateBlurFrame();
                }
            }
        });

        // Returns immediately; onPrepared or onError arrives later through the listeners set
        // above.
        mediaPlayer.prepareAsync();

    }

    public void setVideoInfoListener(VideoInfoListener listener) {
        this.videoInfoListener = listener;
    }

    public void setVideoListener(VideoEventListener listener) {
        this.videoListener = listener;
    }

    /**
     * Reports buffering start and end and each volume change to 0 or 1.
     */
    public interface VideoInfoListener {
        void videoBufferStart();

        void videoBufferEnd();

        void volumeChange(float value);
    }

    /**
     * Reports playback lifecycle events; videoProgress gives the position in milliseconds about
     * every 50 ms while playing.
     */
    public interface VideoEventListener {

        void videoPrepared();

        void videoPlay(boolean firstPlay);

        void videoCompleted();

        void videoError();

        void videoProgress(int progress);

        void videoPaused();

        void videoResumed();


        void videoClicked();
    }
}
