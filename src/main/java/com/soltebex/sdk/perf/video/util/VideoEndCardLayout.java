/*
 * Builds the overlay shown over a video player when playback ends: a mute toggle in the
 * bottom-right corner, a companion area, a black fade overlay and a centered replay button. Once
 * setVastConfiguration has created the hidden companion web views, showEndCard shows the replay
 * button and fades the overlay in. It then reveals the companion for the current orientation if
 * that companion's page has loaded, or else a fallback image built from the supplied bitmaps.
 * Clicking replay calls returnToVideo, which hides every end-card child and fades the overlay back
 * out. Each user action and each companion choice is reported to the registered listeners as a
 * string event.
 */
package com.soltebex.sdk.perf.video.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltebex.R;
import com.soltebex.sdk.perf.companion.CompanionWebView;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.sdk.perf.vast.util.MNGCompanionAdConfiguration;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;

import java.util.ArrayList;

public class VideoEndCardLayout extends RelativeLayout {

    public interface EventListener
    {
         void onEvent(String event);
    }

    /**
     * Listeners are notified in the order they were added, and the list is iterated directly on
     * each event, so a listener added twice gets each event twice.
     */
    public ArrayList<EventListener> listeners = new ArrayList<EventListener>();
    private View fadeView;
    private FadeAnimation fadeAnimation;
    private MNGVastConfiguration vastConfiguration;
    private ImageView soundButton;
    private ImageView replayButton;
    private RelativeLayout companionContainer;
    private CompanionWebView portraitCompanion;
    private CompanionWebView landscapeCompanion;
    private ImageView fallbackImage;
    private boolean muted = false;

    /**
     * Detaches every child and drops the references to the views and to the configuration, so
     * later calls to mute, showReplay, returnToVideo or showCompanion skip their null-guarded view
     * steps. The fade animation object is kept.
     */
    public void release()
    {
        this.removeAllViews();

        if(listeners != null)
        {
            listeners.clear();
        }

        if(soundButton != null)
        {
            soundButton = null;
        }

        if(replayButton != null)
        {
            replayButton = null;
        }

        if(companionContainer != null)
        {
            companionContainer = null;
        }

        if(portraitCompanion != null)
        {
            portraitCompanion = null;
        }

        if(landscapeCompanion != null)
        {
            landscapeCompanion = null;
        }

        if(fallbackImage != null)
        {
            fallbackImage = null;
        }

        if(vastConfiguration != null)
        {
            vastConfiguration = null;
        }

        if(fadeView != null)
        {
            fadeView = null;
        }
    }

    public void addListener(EventListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Children are added in this order, and a RelativeLayout draws later children above earlier
     * ones. So the replay button sits above the fade overlay, which sits above the companion
     * container and the sound button.
     */
    public VideoEndCardLayout(Context context)
    {
        super(context);
        setupSoundButton(context);
        setupCompanion(context);
        setupFadeView(context);
        setupReplayButton(context);
    }


    /**
     * Replay comes first, so the fade-in is already running when the companion branch decides
     * whether to hide the overlay again.
     */
    public void showEndCard(Bitmap mediaBitmap, Bitmap imageBitmap, int backgroundColor)
    {
        showReplay();
        showCompanion(mediaBitmap, imageBitmap, backgroundColor);
    }

    /**
     * Must be called before showReplay or returnToVideo for them to animate, because the fade
     * animation is only created here. The animation is built once, with the alpha of the first
     * call as its peak; later calls change the overlay's size and current alpha but not that peak.
     */
    public void setFadeLayout(LayoutParams layoutParams, float alpha)
    {
        if (fadeView != null)
        {
            fadeView.setLayoutParams(layoutParams);
            fadeView.setAlpha(alpha);

            if(fadeAnimation == null)
            {
                fadeAnimation = new FadeAnimation(fadeView, alpha);

            }
        }
    }

    /**
     * Each non-null companion configuration becomes a hidden web view inside the companion
     * container. A null configuration creates nothing, and a null portrait or landscape entry
     * leaves that side null, so showCompanion falls through to the fallback for that orientation.
     */
    public void setVastConfiguration(MNGVastConfiguration vastConfiguration, CompanionWebView.CompanionClickListener clickListener)
    {
        this.vastConfiguration = vastConfiguration;

        if(this.vastConfiguration != null)
        {
            portraitCompanion = createCompanionView(vastConfiguration.getPortraitCompanionAd(), clickListener);
            landscapeCompanion = createCompanionView(this.vastConfiguration.getLandscapeCompanionAd(), clickListener);
        }
    }

    /**
     * Converts the configured size from dp to pixels for the layout params and keeps the view GONE
     * until showCompanion picks it. It is added to the companion container so that returnToVideo
     * hides it along with the other children.
     */
    private CompanionWebView createCompanionView(MNGCompanionAdConfiguration config, CompanionWebView.CompanionClickListener clickListener) {
        if(config == null)
        {
            return null;
        }
        CompanionWebView view = new CompanionWebView(getContext(), config, clickListener);
        int width = (int) MNGUtils2.dpToPx(config.getWidth(), getContext());
        int height = (int) MNGUtils2.dpToPx(config.getHeight(), getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        view.setLayoutParams(layoutParams);
        view.setVisibility(GONE);
        companionContainer.addView(view);

        return view;
    }

    /**
     * The container fills this layout and holds the fallback image plus any companion views added
     * later; the image starts GONE and full-size, and showCompanion resizes it.
     */
    private void setupCompanion(Context context)
    {
        companionContainer = new RelativeLayout(context);
        companionContainer.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fallbackImage = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        fallbackImage.setLayoutParams(layoutParams);
        fallbackImage.setAdjustViewBounds(true);
        fallbackImage.setVisibility(GONE);
        companionContainer.addView(fallbackImage);
        addView(companionContainer);
    }

    /**
     * Starts fully transparent; its size and target alpha come from setFadeLayout.
     */
    private void setupFadeView(Context context)
    {
        fadeView = new View(context);
        fadeView.setBackgroundColor(Color.BLACK);
        fadeView.setAlpha(0);
        addView(fadeView);
    }

    private void setupReplayButton(Context context)
    {
        replayButton = new ImageView(context);
        replayButton.setVisibility(GONE);
        LayoutParams replayButtonLayoutParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        replayButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        replayButton.setLayoutParams(replayButtonLayoutParams);
        replayButton.setImageResource(R.drawable.video_replay_normal);
        replayButton.setContentDescription("Replay");

        // Listeners hear the replay event before the end card is hidden.
        replayButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                for (EventListener listener : listeners)
                {
                    listener.onEvent("video_audio_event_replay");
                }

                returnToVideo();
            }
        });
        addView(replayButton);


    }

    /**
     * The button starts in the unmuted state, matching the initial value of muted.
     */
    private void setupSoundButton(Context context)
    {
        soundButton = new ImageView(context);

        LayoutParams soundButtonLayoutParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        soundButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        soundButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        soundButton.setLayoutParams(soundButtonLayoutParams);

        soundButton.setImageResource(R.drawable.video_unmuted);
        soundButton.setContentDescription("Mute");

        soundButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Listeners are told which action is about to happen, then the state flips; when
                // muted they get the unmute event and the button switches back to the unmuted
                // icon.
                if (listeners != null)
                {
                    if (muted)
                    {
                        for (EventListener listener : listeners)
                        {

                            listener.onEvent("video_audio_event_unmute");
                        }
                        unmute();
                    }
                    else
                    {
                        for (EventListener listener : listeners)
                        {

                            listener.onEvent("video_audio_event_mute");
                        }
                        mute();
                    }
                }
            }
        });

        addView(soundButton);
    }

    /**
     * Only changes the flag and the icon; no listener is notified, so callers can use it to keep
     * the button in step with the player's state.
     */
    public void mute()
    {
        muted = true;

        if(soundButton != null)
        {
            soundButton.setImageResource(R.drawable.video_muted);
            soundButton.setContentDescription("Unmute");
        }
    }

    /**
     * Mirror of mute: clears the flag and restores the unmuted icon without notifying listeners.
     */
    public void unmute()
    {
        muted = false;

        if(soundButton != null)
        {
            soundButton.setImageResource(R.drawable.video_unmuted);
            soundButton.setContentDescription("Mute");
        }
    }

    /**
     * A companion is used only when the device orientation matches and that companion's page has
     * finished loading. Any other case, including an undefined orientation, falls through to the
     * fallback image.
     */
    public void showCompanion(Bitmap mediaBitmap, Bitmap imageBitmap, int backgroundColor)
    {
        int orientation = getContext().getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT
                && portraitCompanion != null && portraitCompanion.isPageLoaded())
        {
            // The loaded companion replaces the fade overlay entirely, so the overlay is hidden.
            portraitCompanion.setVisibility(VISIBLE);

            if(fadeView != null)
            {
                fadeView.setVisibility(GONE);
            }

            for (EventListener listener : listeners)
            {
                listener.onEvent("video_companion_event_portrait");
            }
            return;
        }
        else if(orientation == Configuration.ORIENTATION_LANDSCAPE
                && landscapeCompanion != null && landscapeCompanion.isPageLoaded())
        {
            landscapeCompanion.setVisibility(VISIBLE);

            if(fadeView != null)
            {
                fadeView.setVisibility(GONE);
            }

            for (EventListener listener : listeners)
            {
                listener.onEvent("video_companion_event_landscape");
            }
            return;
        }

        // Fallback path: the image is shown over the given background color.
        if(fallbackImage != null)
        {
            fallbackImage.setVisibility(VISIBLE);
            fallbackImage.setBackgroundColor(backgroundColor);
        }

        // The default is to fill the container; a fixed size is applied below only when a bitmap
        // size can be relied on.
        LayoutParams companionLayoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        companionLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        if(imageBitmap != null && mediaBitmap != null)
        {
            // Both bitmaps given: the layout takes their size only when they match exactly. For
            // example, 640x360 and 640x360 gives 640x360 px, while 300x250 against 640x360 keeps
            // the full-size layout; the image bitmap is shown either way.
            if(imageBitmap.getHeight() == mediaBitmap.getHeight() && imageBitmap.getWidth() == mediaBitmap.getWidth())
            {
                companionLayoutParams.height = mediaBitmap.getHeight();
                companionLayoutParams.width = mediaBitmap.getWidth();
            }

            if (fallbackImage != null)
            {
                fallbackImage.setImageBitmap(imageBitmap);
            }

        }
        else if (mediaBitmap != null)
        {
            // Only a media bitmap: the layout takes its pixel size and shows it.
            companionLayoutParams.height = mediaBitmap.getHeight();
            companionLayoutParams.width = mediaBitmap.getWidth();

            if (fallbackImage != null)
            {
                fallbackImage.setImageBitmap(mediaBitmap);
            }
        }
        else if (imageBitmap != null)
        {
            // Only an image bitmap: it is shown with the full-size layout.
            if (fallbackImage != null)
            {
                fallbackImage.setImageBitmap(imageBitmap);
            }
        }

        if (fallbackImage != null)
        {
            fallbackImage.setLayoutParams(companionLayoutParams);
        }

        // The fallback event is sent even when both bitmaps are null and the image has nothing to
        // show.
        for (EventListener listener : listeners)
        {
            listener.onEvent("video_companion_event_fallback");
        }
    }

    /**
     * Hides every child of the companion container, which covers both companion views and the
     * fallback image. It then shows the overlay and runs the fade-out, taking it from its peak
     * alpha to zero over one second.
     */
    public void returnToVideo()
    {
        if(replayButton != null)
        {
            replayButton.setVisibility(GONE);
        }

        if(companionContainer != null)
        {
            int childCount = companionContainer.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                View v = companionContainer.getChildAt(i);
                v.setVisibility(GONE);
            }
        }


        if(fadeView != null)
        {
            fadeView.setVisibility(VISIBLE);
        }

        if(fadeAnimation != null)
        {
            fadeAnimation.start();
        }
    }

    /**
     * Shows the overlay and fades it from zero up to the alpha given to setFadeLayout.
     */
    public void showReplay()
    {
        if(replayButton != null)
        {
            replayButton.setVisibility(VISIBLE);
        }

        if(fadeView != null)
        {
            fadeView.setVisibility(VISIBLE);
        }

        if(fadeAnimation != null)
        {
            fadeAnimation.fadeIn();
        }
    }

    /**
     * Returns the configuration of whichever companion view is currently visible, checking
     * portrait first. Returns null when the fallback is showing, when nothing has been shown yet,
     * or when no configuration was set.
     */
    public MNGCompanionAdConfiguration getCompanionConfig()
    {
        if(vastConfiguration != null)
        {
            if (portraitCompanion != null && portraitCompanion.getVisibility() == VISIBLE)
            {
                return vastConfiguration.getPortraitCompanionAd();
            } else if (landscapeCompanion != null && landscapeCompanion.getVisibility() == VISIBLE)
            {
                return vastConfiguration.getLandscapeCompanionAd();
            }
        }

        return  null;
    }

    /**
     * Only the fallback image gets this listener; companion clicks go to the listener passed to
     * setVastConfiguration.
     */
    public void setFallbackClick(OnClickListener listener)
    {
        if (fallbackImage != null)
        {
            fallbackImage.setOnClickListener(listener);
        }
    }

    /**
     * Sets the overlay alpha directly on each frame instead of through the Transformation, over a
     * fixed one-second duration.
     */
    private class FadeAnimation extends Animation
    {
        private View view;
        private float maxAlpha;
        // true fades out, false fades in
        private boolean reversed;

        public FadeAnimation(View view, float maxAlpha)
        {
            setDuration(1000);
            this.view = view;
            this.maxAlpha = maxAlpha;
        }

        public void fadeIn()
        {
            reversed = false;

            view.startAnimation(this);
        }

        /**
         * With a peak of 0.6 at interpolated time 0.5, fade-in gives 0.3 and fade-out gives 0.6 -
         * 0.3 = 0.3; at time 1 they end at 0.6 and 0. Frames do nothing once release has cleared
         * the outer fadeView reference.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            super.applyTransformation(interpolatedTime, t);

            if (fadeView != null)
            {
                if (!reversed)
                {
                    view.setAlpha(interpolatedTime * maxAlpha);
                }
                else
                {
                    view.setAlpha(maxAlpha - (interpolatedTime * maxAlpha));
                }
            }
        }

        /**
         * Overrides Animation.start so that returnToVideo's call runs the fade-out; fadeIn is the
         * counterpart used by showReplay.
         */
        @Override
        public void start()
        {
            reversed = true;

            view.startAnimation(this);
        }
    }


}
