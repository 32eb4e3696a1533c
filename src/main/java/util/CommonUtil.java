/*
 * Static helpers shared by the app: JSON conversion through one shared Gson instance, Glide image
 * loading, dp-to-pixel sizing, date reformatting, clipboard copy and toasts shown only in debug
 * builds. None of the helpers keeps state apart from the shared Gson.
 */
package util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

    /**
     * Created once with default settings; both fromJson overloads and getJson use it, so reading
     * and writing follow the same rules.
     */
    public static Gson gson = new Gson();

    /**
     * Takes a Type rather than a Class so generic targets such as lists keep their element type;
     * malformed JSON throws JsonSyntaxException.
     */
    public static <T> T fromJson(String json, Type type) throws JsonSyntaxException {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static String getJson(Object o) {
        return gson.toJson(o);
    }

    /**
     * Glide ties the request to the given context, and the image is loaded asynchronously into the
     * view.
     */
    public static void loadImageWithGlide(String url, Context c, ImageView mImageView) {
        Glide.with(c).load(url).into(mImageView);
    }


    /**
     * applyDimension multiplies dp by the screen density, and intValue truncates: 8 dp at density
     * 2.75 gives 22.0, so 22, while 1 dp at 1.5 gives 1.
     */
    public static int dpToPixel(Context c, Integer dp) {
        Resources r = c.getResources();
        Float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px.intValue();
    }

    /**
     * Turns a year-month-day string into day, short English month and year; any failure, including
     * null input, yields the fallback text instead.
     */
    public static String getDateString(String date) {
        try {
            Date date1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
            return new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(date1);
        } catch (Exception e) {
            return "Ongoing Offer";
        }
    }

    /**
     * The "Copied Text" label only describes the clip; the call replaces whatever the clipboard
     * held.
     */
    public static void copyTextToClipboard(Context context, String link) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", link);
        clipboard.setPrimaryClip(clip);

    }
    public static void makeShortDebugToast(Context context, String debugText) {
        if (isBuildDebug()) {
            Toast.makeText(context, debugText, Toast.LENGTH_SHORT).show();
        }
    }

    public static void makeLongDebugToast(Context context, String debugText) {
        if (isBuildDebug()) {
            Toast.makeText(context, debugText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both toast helpers depend on this value, so while it is false they show nothing.
     */
    public static boolean isBuildDebug() {
        return false;
    }




}
