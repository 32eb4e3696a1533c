/*
 * Collects display and drawable helpers, bitmap sampling and colour analysis, plus a lazily
 * created singleton that caches downloaded images and parses localized button strings from a
 * bundled JSON asset. loadImage looks up a stored path in PreferencesManager under a UUID built
 * from the URL. If no path is stored, or the file is gone, an ImageDownloadTask runs on a new
 * thread. That task writes the file into the cache directory, records its path under the same key,
 * and posts the result through the shared main-looper handler. loadLanguages fills the static
 * languageCache once per process.
 */
package com.soltebex.sdk.appsfire.g;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.soltebex.sdk.appsfire.d.LayoutConstants;
import com.soltebex.sdk.appsfire.f.LanguageStrings;
import com.soltebex.sdk.perf.util.TlsSocketFactory;
import com.soltebex.sdk.perf.util.PreferencesManager;
import com.soltebex.sdk.perf.video.util.MNGVideoSettings;
import com.soltebex.sdk.perf.video.util.VideoPlayerLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageHelper {
    /**
     * Null until loadLanguages runs, then holds one entry per top-level name in the language JSON.
     */
    public static HashMap<String, LanguageStrings> languageCache;
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ImageHelper instance;
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread,
     * whichever thread posts it.
     */
    private Handler mainHandler;

    ImageHelper() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static int dpToPx(int dp, Context context) {
        if (context == null) {
            return 0;
        }
        // Scales by densityDpi/160 and truncates, so 10 dp at 480 dpi gives 30 px; a null context
        // gives 0.
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    // Returns the screen orientation code for the current rotation, taking the device's natural orientation into account.
    public static int getDeviceRotation(Context context) {
        // The context is cast to Activity, so any other Context type throws ClassCastException
        // here.
        int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // True when the device's natural shape is portrait (taller at 0/180, wider at 90/270); it
        // then maps 0 to portrait, 90 to landscape, 180 to reverse portrait, and 270 falls through
        // to reverse landscape.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
            if (rotation == Surface.ROTATION_90) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            if (rotation != Surface.ROTATION_180) {
                if (rotation != Surface.ROTATION_270) {
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        } else if (rotation == Surface.ROTATION_0) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            if (rotation != Surface.ROTATION_180) {
                if (rotation != Surface.ROTATION_270) {
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        }
        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    /**
     * Finds the largest power of two that keeps both halved dimensions at or above the request;
     * 4000x3000 asked for 1000x750 halves to 2000x1500, grows 1 to 2 to 4, and stops when 375 <
     * 750, giving 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int outH = options.outHeight;
        int outW = options.outWidth;
        // An image already within the requested bounds keeps a sample size of 1 and is decoded at
        // full size.
        if (outH > reqHeight || outW > reqWidth) {
            int halfHeight = outH / 2;
            int halfWidth = outW / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(Context context, String filePath, int width, int height) {
        // A width of -1 means the screen width; height has no such substitute.
        if (width == -1) {
            width = getScreenWidth(context);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth/outHeight without allocating pixels, which
        // calculateInSampleSize needs before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static StateListDrawable createRoundedStateDrawable(int radius) {
        StateListDrawable colorStateListDrawable = new StateListDrawable();
        GradientDrawable normalColorDrawable = new GradientDrawable();
        normalColorDrawable.setColor(Color.WHITE);
        normalColorDrawable.setCornerRadius(radius);
        normalColorDrawable.setStroke(2, Color.BLACK);
        GradientDrawable selectedColorDrawable = new GradientDrawable();
        selectedColorDrawable.setColor(Color.LTGRAY);
        selectedColorDrawable.setCornerRadius(radius);
        selectedColorDrawable.setStroke(2, Color.BLACK);
        // StateListDrawable uses the first matching state, and the empty set matches everything,
        // so the pressed entry must be added first.
        colorStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedColorDrawable);
        colorStateListDrawable.addState(new int[0], normalColorDrawable);
        return colorStateListDrawable;
    }

    public static StateListDrawable createColorStateDrawable(int color, int borderRadius) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(color);
        normalDrawable.setCornerRadius(borderRadius);
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(color);
        pressedDrawable.setCornerRadius(borderRadius);
        // The pressed look is the same colour at alpha 80 of 255; the state order matters for the
        // same reason as above.
        pressedDrawable.setAlpha(80);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[0], normalDrawable);
        return stateListDrawable;
    }

    public static View createVideoView(Context context, final String videoPath, int autoplay, Bitmap bitmap) {
        final VideoPlayerLayout simpleVideoView = new VideoPlayerLayout(context, new MNGVideoSettings(), Color.BLACK);
        // Playback starts as soon as the player reports it is prepared; the other events are
        // ignored.
        simpleVideoView.setVideoListener(new VideoPlayerLayout.VideoEventListener() {
            @Override
            public void videoPrepared() {
                simpleVideoView.play();
            }

            @Override
            public void videoPlay(boolean firstPlay) {
            }

            @Override
            public void videoProgress(int progress) {
            }

            @Override
            public void videoPaused() {
            }

            @Override
            public void videoResumed() {
            }

            @Override
            public void videoCompleted() {
            }

            @Override
            public void videoError() {
            }

            @Override
            public void videoClicked() {
            }
        });
        // An IOException from setMediaData is discarded, and the view is returned all the same.
        try {
            simpleVideoView.setMediaData(videoPath);
        } catch (IOException e) {
        }
        return simpleVideoView;
    }

    public static ImageHelper getInstance() {
        if (instance == null) {
            instance = new ImageHelper();
        }
        return instance;
    }

    // Downloads the file into the cache directory and returns its path, or null on failure.
    private String downloadImageFile(Context context, String inUrl) {
        String absolutePath = null;
        String url = inUrl;
        URL imageFileUrl;
        HttpURLConnection urlConnection = null;
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        int bytesRead;
        if (url.startsWith("//")) {
            url = "http:" + url;
        }
        try {
            imageFileUrl = new URL(url);
            urlConnection = (HttpURLConnection) imageFileUrl.openConnection();
            // Only HTTPS connections get the TlsSocketFactory; plain HTTP connections use the
            // default socket.
            if (urlConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(new TlsSocketFactory());
            }
            urlConnection.connect();
            // Any status but 200, including redirects, throws; the catch below turns that into a
            // null result.
            if (urlConnection.getResponseCode() != 200) {
                throw new Exception("Server Error, http response code: " + urlConnection.getResponseCode());
            }
            urlConnection.getInputStream();
            byte[] bytes = new byte[8192];
            inputStream = urlConnection.getInputStream();
            // The cache file name comes from the URL, so fetching the same URL again overwrites
            // the same file.
            File imageFile = new File(context.getCacheDir(), toCacheFileName(url));
            outputStream = new FileOutputStream(imageFile);
            while (true) {
                bytesRead = inputStream.read(bytes);
                if (bytesRead == -1) {
                    break;
                }
                outputStream.write(bytes, 0, bytesRead);
            }
            // The path is set only after the whole stream has been copied, so a failure partway
            // through returns null.
            absolutePath = imageFile.getAbsolutePath();
        } catch (Exception | Error e) {
            // failures are reported through a null result
        } finally {
            // Streams are closed and the connection is disconnected on both the success and the
            // failure path.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ioException) {
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return absolutePath;
    }

    private static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String toCacheFileName(String url) {
        // A name-based (MD5, type 3) UUID of the URL's UTF-8 bytes, so the same URL always yields
        // the same string; it serves both as the cache file name and as the preferences key.
        return UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString();
    }

    // A screen diagonal of at least 6.5 inches counts as a tablet.
    public boolean isTablet(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return false;
            }
            Display display = windowManager.getDefaultDisplay();
            if (display == null) {
                return false;
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            // Diagonal inches come from each pixel count divided by its axis dpi: 1080x1920 at 420
            // dpi gives 2.57 and 4.57, about 5.24 in, so not a tablet.
            return Math.sqrt(Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2.0d) + Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2.0d)) >= 6.5d;
        } catch (Exception e) {
            return false;
        } catch (Error e2) {
            return false;
        }
    }

    /**
     * Sizes the buffer from available() and reads once; returns null if the asset cannot be opened
     * or read.
     */
    private String readLanguageJson(Context context) {
        try {
            InputStream is = context.getAssets().open("json/af_language.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void loadLanguages(Context context) {
        try {
            String jsonString = readLanguageJson(context);
            // The asset is read on every call but parsed only while the cache is null, so later
            // calls keep the first result.
            if (languageCache == null) {
                languageCache = new HashMap<>();
                JSONObject languageJson = new JSONObject(jsonString);
                JSONArray keys = languageJson.names();
                // If any entry lacks one of the three keys, getString throws; the loop stops there
                // and the cache stays non-null but holds only the entries read so far.
                for (int i = 0; i < keys.length(); i++) {
                    JSONObject languageData = languageJson.getJSONObject(keys.getString(i));
                    String downLoadNow = languageData.getString(LayoutConstants.downloadNowKey);
                    String yes = languageData.getString(LayoutConstants.yesKey);
                    String no = languageData.getString(LayoutConstants.noKey);
                    // LanguageStrings takes yes, no, downloadNow, which is not the order the
                    // values are read in.
                    languageCache.put(keys.getString(i), new LanguageStrings(yes, no, downLoadNow));
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * ImageHelper delivers both methods on the main thread.
     */
    public interface ImageLoadCallback {
        void onFailure(Exception exception);

        void onSuccess(String path);
    }

    private class ImageDownloadTask implements Runnable {
        private final Context context;
        private final String url;
        /**
         * Set in execute before the thread starts, so run sees it.
         */
        private ImageLoadCallback callback;

        ImageDownloadTask(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        private void notifyFailure(final Exception exception) {
            ImageHelper.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The null check runs on the main thread when the post is delivered, not when
                    // it is posted.
                    if (ImageDownloadTask.this.callback != null) {
                        ImageDownloadTask.this.callback.onFailure(exception);
                    }
                }
            });
        }

        private void notifySuccess(final String imagePath) {
            ImageHelper.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ImageDownloadTask.this.callback != null) {
                        ImageDownloadTask.this.callback.onSuccess(imagePath);
                    }
                }
            });
        }

        public void execute(ImageLoadCallback callback) {
            this.callback = callback;
            // Each call starts a new thread; there is no pooling or queuing.
            new Thread(this).start();
        }

        @Override
        public void run() {
            PreferencesManager preferences = new PreferencesManager(context);
            try {
                String imagePath = ImageHelper.this.downloadImageFile(this.context, this.url);
                if (imagePath != null) {
                    // Storing the path under the URL key lets later loadImage calls skip the
                    // download while the file exists.
                    preferences.putString(ImageHelper.toCacheFileName(this.url), imagePath, false, false);
                    notifySuccess(imagePath);
                    return;
                }
                // A null path becomes a generic exception; the underlying cause is not passed on.
                notifyFailure(new Exception("failed to download image: " + this.url));
            } catch (Exception ex) {
                // In this path, a failure is reported only if a callback was supplied.
                if (this.callback != null) {
                    notifyFailure(new Exception("failed to download image: " + this.url));
                }
            }
        }
    }

    public void loadImage(final Context context, final String imageUrl, final ImageLoadCallback callback) {
        // A stored path counts as a hit only if the file still exists, so a cleared cache file
        // triggers a new download.
        final String imagePath = new PreferencesManager(context).getString(toCacheFileName(imageUrl), false, false);
        if (imagePath == null || !new File(imagePath).isFile()) {
            new ImageDownloadTask(context, imageUrl).execute(callback);
        } else {
            // On a hit the callback is always posted rather than called directly, even from the
            // main thread; unlike the download path, it is not null-checked.
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(imagePath);
                }
            });
        }
    }

    // Samples every 16th pixel, groups saturated and bright colors into 10 degree hue bins
    // and returns the average HSV of the most populated bin.
    public float[] getDominantColor(Bitmap bitmap) {
        float[] result;
        int[] colorsCounters = new int[36];
        float[] hues = new float[36];
        float[] saturations = new float[36];
        float[] brightnesses = new float[36];
        int maxIndex = -1;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels fills the array row by row, width entries per row.
        int[] pixels = new int[(width * height)];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] hsb = new float[3];
        // Samples every 16th entry of the flattened array, so a 100x100 bitmap gives 625 samples.
        for (int i = 0; i < pixels.length; i += 16) {
            int pixel = pixels[i];
            if (Color.alpha(pixel) >= 128) {
                Color.colorToHSV(pixel, hsb);
                // Pixels with saturation or value at or below 0.35 are skipped as greyish or dark.
                if (hsb[1] > 0.35f && hsb[2] > 0.35f) {
                    // Hue lies in [0, 360), so bins run 0 to 35; a hue of 215 goes to bin 21.
                    int hcode = (int) Math.floor(hsb[0] / 10.0f);
                    hues[hcode] = hues[hcode] + hsb[0];
                    saturations[hcode] = saturations[hcode] + hsb[1];
                    brightnesses[hcode] = brightnesses[hcode] + hsb[2];
                    colorsCounters[hcode] = colorsCounters[hcode] + 1;
                    // The leader changes only on a strictly greater count, so in a tie the bin
                    // that reached that count first wins.
                    if (maxIndex < 0 || colorsCounters[hcode] > colorsCounters[maxIndex]) {
                        maxIndex = hcode;
                    }
                }
            }
        }
        if (maxIndex < 0) {
            // With no qualifying sample, the fallback is HSV {1, 1, 1}: a hue of 1 degree at full
            // saturation and value.
            result = new float[]{1.0f, 1.0f, 1.0f};
        } else {
            // Averages within the winning bin, so hues 200 and 208 in bin 20 give 204.
            result = new float[]{hues[maxIndex] / colorsCounters[maxIndex], saturations[maxIndex] / colorsCounters[maxIndex], brightnesses[maxIndex] / colorsCounters[maxIndex]};
        }
        return result;
    }

    public String removeQuestionMarks(String text) {
        // Removes every ASCII ?, inverted ¿ and Arabic ؟ from the text.
        return text.replaceAll("\\?", "").replaceAll("\\¿", "").replaceAll("\\؟", "");
    }
}
