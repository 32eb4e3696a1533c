/*
 * Draws a fixed-size circular badge that shows either an image downloaded on a background thread
 * or a drawn placeholder, a dark disc with an outline ring and an X. Once startCountdown is
 * called, it shows a progress ring instead. A CountDownTimer ticks every 50 ms and writes elapsed
 * milliseconds into progress, with max set to the duration, so the filled arc covers
 * elapsed/duration of the circle. While counting down, clicks are swallowed. When the timer ends,
 * the view goes back to drawing its content and notifies the listener. The ready flag gates
 * content drawing and can be set by the loader thread.
 */
package com.soltebex.sdk.perf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.view.View;

import com.soltebex.sdk.perf.util.MNGUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CountdownView extends View {

    private int ringColor = Color.argb(150, 204, 204, 204), backgroundColor = Color.argb(200, 000, 000, 000), circleColor = Color.argb(200, 000, 000, 000),
            fillColor = Color.rgb(255, 255, 255), crossColor = Color.rgb(255, 255, 255),
            progressColor = Color.rgb(255, 255, 255), progressBackColor = Color.rgb(0, 0, 0),
            textColor = Color.rgb(66, 145, 241);
    private Paint ringPaint, outlinePaint, fillPaint, crossPaint, backgroundPaint, circlePaint, progressPaint, progressBackPaint, textPaint;

    private float strokeWidth, textSize;
    private int size, max, progress;
    private RectF circleBounds = new RectF();
    private RectF progressBounds = new RectF();
    /**
     * countingDown picks the onDraw branch, and ready stays false until the image load succeeds or
     * fails.
     */
    private boolean countingDown, ready;
    private Bitmap image;
    private RectF imageBounds;
    private int startAngle = 270;
    /**
     * Field initializers run after super(context), so getContext() is already usable here.
     */
    private int padding = (int) MNGUtils2.dpToPx(9.0F, getContext());
    private Handler mainHandler;

    public CountdownView(Context context, String iconUrl) {
        // Defaults are a 45 dp view, 12 dp text and a 2 dp stroke.
        this(context, iconUrl, 45, 12, 2);
    }

    public CountdownView(Context context, String iconUrl, int size, int textSize, int strokeWidth) {
        super(context);
        this.max = 100;
        this.setPadding(padding, padding, padding, padding);
        this.textSize = MNGUtils2.dpToPx(textSize, getContext());
        this.strokeWidth = MNGUtils2.dpToPx(strokeWidth, getContext());
        this.size = (int) MNGUtils2.dpToPx(size, getContext());
        // With no URL the placeholder can be drawn at once; otherwise nothing is drawn until the
        // loader sets ready.
        if (iconUrl == null) {
            this.ready = true;
        } else {
            loadImage(iconUrl);
        }
        // Must come after strokeWidth and textSize are converted, because the paints copy those
        // values.
        initPaints();
    }

    private void initPaints() {
        this.setBackgroundColor(Color.TRANSPARENT);
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(ringColor);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(strokeWidth);

        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(crossColor);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(strokeWidth);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setColor(ringColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(strokeWidth / 2);
        // The later setColor wins, so this paint fills with fillColor rather than ringColor.
        fillPaint.setColor(fillColor);

        crossPaint = new Paint();
        crossPaint.setColor(ringColor);
        crossPaint.setAntiAlias(true);
        crossPaint.setStyle(Paint.Style.FILL);
        crossPaint.setStrokeWidth(strokeWidth);
        crossPaint.setColor(crossColor);

        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);

        progressBackPaint = new Paint();
        progressBackPaint.setColor(progressBackColor);
        progressBackPaint.setStyle(Paint.Style.STROKE);
        progressBackPaint.setAntiAlias(true);
        progressBackPaint.setStrokeWidth(strokeWidth);
    }

    private void drawContent(Canvas canvas) {
        if (!ready) {
            return;
        }
        if (image != null) {
            drawImage(canvas);
        } else {
            drawPlaceholder(canvas);
        }
    }

    private void loadImage(final String url) {
        // invalidate must run on the UI thread, so the worker posts back through a main-looper
        // handler.
        mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL myFileUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null for undecodable data, and drawContent then falls
                    // back to the placeholder.
                    image = BitmapFactory.decodeStream(is);
                    ready = true;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                            removeCallbacks(this);
                            mainHandler = null;
                        }
                    });
                } catch (IOException e) {
                    // image stays null, so the placeholder appears on the next redraw.
                    ready = true;
                }
            }
        }).start();
    }

    private void drawImage(Canvas canvas) {
        // Bounds are computed once, on first draw, and then reused. The inset is padding plus two
        // stroke widths, for example 9 + 2×2 = 13 dp with the defaults.
        if (imageBounds == null) {
            float p = padding + strokeWidth * 2;
            imageBounds = new RectF();
            imageBounds.set(p, p, getWidth() - p, getHeight() - p);
        }
        canvas.drawBitmap(image, null, imageBounds, null);
    }

    private void drawPlaceholder(Canvas canvas) {
        circleBounds.set(padding, padding, getWidth() - padding, getHeight() - padding);
        int radius = getWidth() / 2;
        // The radius is pulled in by the padding and half a stroke so the disc sits inside the
        // outline, for example 22.5 − 9 − 1 = 12.5 dp for a 45 dp view.
        canvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, radius - padding - strokeWidth / 2, circlePaint);
        canvas.drawArc(circleBounds, 0, 360, false, outlinePaint);
        float p = padding + strokeWidth * 2;
        // The two diagonals of the inset square form the X.
        canvas.drawLine(p, p, getWidth() - p, getHeight() - p, crossPaint);
        canvas.drawLine(getWidth() - p, p, p, getHeight() - p, crossPaint);
    }

    private void drawCountdown(Canvas canvas) {
        progressBounds.set(padding, padding, getWidth() - padding, getHeight() - padding);
        // Angle 270 is the top, so the elapsed part sweeps clockwise from there. The remaining arc
        // starts where it ends, for example 2500 of 5000 gives 180° each.
        canvas.drawArc(progressBounds, startAngle, getProgressAngle(), false, progressPaint);
        canvas.drawArc(progressBounds, startAngle + getProgressAngle(), 360 - getProgressAngle(), false, progressBackPaint);
        textPaint.descent();
        textPaint.ascent();
    }

    private int getMax() {
        return max;
    }

    private int getProgress() {
        return progress;
    }

    private float getProgressAngle() {
        // Float division avoids integer truncation. max is at least 1, since setMax ignores
        // non-positive values.
        return ((float) getProgress() / (float) max) * 360;
    }

    private String getText() {
        // Remaining whole seconds plus one, for example max 5000 and progress 1200 give 3800/1000
        // + 1 = 4.
        return ((max - progress) / 1000 + 1) + "";
    }

    private void setCountingDown(boolean countingDown) {
        // Making the view clickable routes taps into performClick, which blocks them while
        // counting.
        setClickable(true);
        this.countingDown = countingDown;
        invalidate();
    }

    private void setMax(int max) {
        // A non-positive duration keeps the previous max, which starts at 100.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    private void setProgress(int progress) {
        this.progress = progress;
        // Clamps overshoot so the sweep never passes 360°.
        if (progress > getMax()) {
            this.progress = getMax();
        }
        invalidate();
    }

    void startCountdown(final int duration, final CountDownListener listener){
        setMax(duration);
        setCountingDown(true);
        new CountDownTimer(duration, 50) {
            public void onTick(long millisUntilFinished) {
                // Elapsed time is duration minus remaining, for example 5000 − 3200 = 1800 ms,
                // which gives a 129.6° sweep.
                setProgress((int) (duration - millisUntilFinished));
            }

            public void onFinish() {
                // Progress is not pushed to max here. Turning countingDown off makes onDraw switch
                // back to the image or placeholder.
                setCountingDown(false);
                if (listener != null) {
                    listener.onCountDownFinish();
                }
            }
        }.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!countingDown) {
            drawContent(canvas);
        } else {
            drawCountdown(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent constraints are ignored, and the view is always size by size pixels.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean performClick() {
        // Click listeners fire only when idle. Returning true while counting reports the tap as
        // handled.
        if (!countingDown) {
            super.performClick();
        }
        return countingDown;
    }

    /**
     * Called once, from the timer's onFinish.
     */
    interface CountDownListener{
        void onCountDownFinish();
    }
}
