/*
 * Stateless static helpers for converting screen units and orientation, placing views in a
 * RelativeLayout, building a browser-style user agent, substituting macros into tracking URLs,
 * configuring a WebView for the bundled player page, firing background HTTP pings, checking and
 * launching intents, and reading network, location, time and percent values. Most methods stand
 * alone, but several share paths: the can-do checks all go through canResolveIntent, openUrl goes
 * through startIntent, the dp screen sizes go through pxToDp, and getScreenOrientation goes
 * through toActivityOrientation. The only shared mutable state is the static enabled flag here and
 * the debug flag written into AdEvents2.
 */
package com.soltebex.sdk.perf.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.soltebex.sdk.perf.session.AdEvents2;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.video.MNGVideoPlayerActivity;
import com.soltebex.sdk.perf.view.MNGInAppWebView;
import com.soltebex.sdk.perf.web.WebViewClientImpl;
import com.soltebex.sdk.perf.web.WebViewListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class MNGUtils2 {

	/**
	 * Process-wide switch written by setEnabled and read by isEnabled; it starts false until
	 * setEnabled is called.
	 */
	private static boolean enabledFlag = false;
	/**
	 * Matches one or two digits or exactly 100, followed by a percent sign, e.g. "7%", "75%" or
	 * "100%"; matches() in isValidPercent requires the whole string to fit.
	 */
	private static Pattern percentPattern = Pattern.compile("((\\d{1,2})|(100))%");
	/**
	 * Matches a two-digit hours:minutes:seconds stamp with an optional one-character separator
	 * plus three fraction digits, e.g. "00:01:05" or "00:01:05.250".
	 */
	private static Pattern timePattern = Pattern.compile("\\d{2}:\\d{2}:\\d{2}(.\\d{3})?");

	/**
	 * Chrome client whose only change is the poster image shown for video elements before they
	 * play.
	 */
	public static class PosterChromeClient extends WebChromeClient
	{
		@Override
		public Bitmap getDefaultVideoPoster()
		{
			// A new ARGB_8888 bitmap starts fully transparent, so a 10x10 blank image replaces the
			// platform's default poster.
			return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		}
	}

	/**
	 * Scales by densityDpi relative to the 160 dpi baseline, e.g. 10 dp at 480 dpi gives 10 * 3 =
	 * 30 px; a null context yields 0.
	 */
	public static float dpToPx(float dp, Context context)
	{
		if (context == null)
		{
			return 0;
		}
		android.util.DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return dp * (displayMetrics.densityDpi / 160f);
	}

	public static int getScreenOrientation(Activity activity)
	{
		return toActivityOrientation(activity.getWindowManager()
				.getDefaultDisplay().getRotation(), activity.getResources()
				.getConfiguration().orientation);
	}

	/**
	 * Returns wrap-content params pinned to one parent corner; any position other than TOPLEFT,
	 * BOTTOMLEFT or BOTTOMRIGHT falls to the default and is pinned top-right.
	 */
	public static RelativeLayout.LayoutParams createLayoutParams(AdPosition position)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		switch (position)
		{
			case TOPLEFT:
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			default:
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			case BOTTOMLEFT:
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case BOTTOMRIGHT:
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
		}

		return params;
	}

	/**
	 * Fills the format with OS release, a lowercase language-country tag such as "en-us", device
	 * model and build id, in that argument order.
	 */
	public static String getUserAgent()
	{
		String formatString = "Mozilla/5.0 (Linux; U; Android %1$s; %2$s; %3$s Build/%4$s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
		String androidOS = Build.VERSION.RELEASE;
		String model = Build.MODEL;
		String androidID = Build.ID;

		Locale locale = Locale.getDefault();
		String languageCode = locale.getLanguage();
		String localeCode = "en";
		if (languageCode != null)
		{
			localeCode = languageCode.toLowerCase(Locale.getDefault());
			String countryCode = locale.getCountry();
			if (countryCode != null)
			{
				localeCode += "-" + countryCode.toLowerCase(Locale.getDefault());
			}
		}

		return String.format(formatString, androidOS, localeCode, model, androidID);
	}

	public static String getAppName(Context context)
	{
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info;
		try
		{
			info = pm.getApplicationInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			info = null;
		}
		// Falls back to the literal "unknown" when the package lookup fails.
		return (String) (info != null ? pm.getApplicationLabel(info) : "unknown");
	}

	/**
	 * Joins every line with a trailing newline, including the last one, and closes the reader,
	 * which also closes the passed stream; bytes are decoded with the platform default charset.
	 */
	public static String readStream(InputStream is) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String read;

		while ((read = br.readLine()) != null)
		{
			sb.append(read);
			sb.append("\n");
		}

		br.close();
		return sb.toString();
	}

	/**
	 * Rewrites the scheme prefix first, then swaps each macro placeholder for its value in a fixed
	 * order. The request builder and publisherId must be non-null, as must the builder's
	 * advertising id, locale, package name, slot, connection type and carrier, because
	 * String.replace throws NullPointerException on a null replacement.
	 */
	public static String replaceMacros(String originalUrl, int assetId, String advertiserId,
									   MNGRequestBuilder requestBuilder, String publisherId)
	{
		if (originalUrl == null)
		{
			return null;
		}

		String url = originalUrl.replace("soltebex:", "mngperf:");
		url = url.replace(MacroKey.ADID.getValue(), assetId + "").replace(MacroKey.PUBLISHER_ID.getValue(), publisherId);

		// Microseconds from the monotonic clock act as a cache breaker, so two calls normally
		// yield different URLs for the same template.
		long currentTimeMicros = System.nanoTime() / 1000L;
		String cacheBreakerMacro = currentTimeMicros + "";
		url = url.replace(MacroKey.RANDOM_ID.getValue(), cacheBreakerMacro);

		// Without an advertiser id the CLICK placeholder is left in the URL as it is.
		if (advertiserId != null)
		{
			url = url.replace(MacroKey.CLICK.getValue(), advertiserId);
		}

		// Missing gender, age and zip become empty strings rather than the text "null".
		String gender = requestBuilder.getGender() == null ? "" : requestBuilder.getGender().getValue();
		url = url.replace(MacroKey.GENDER.getValue(), gender);

		String age = requestBuilder.getAge() == null ? "" : requestBuilder.getAge();
		url = url.replace(MacroKey.AGE.getValue(), age);

		String zip = requestBuilder.getZip() == null ? "" : requestBuilder.getZip();
		url = url.replace(MacroKey.ZIP.getValue(), zip);

		// Coordinates of exactly 0.0 are treated as unset and replaced with an empty string.
		String lat = requestBuilder.getLatitude() == 0.0 ? "" : Double.toString(requestBuilder.getLatitude());
		url = url.replace(MacroKey.LAT.getValue(), lat);

		String lng = requestBuilder.getLongitude() == 0.0 ? "" : Double.toString(requestBuilder.getLongitude());
		url = url.replace(MacroKey.LAN.getValue(), lng);

		url = url.replace(MacroKey.DEVICEID.getValue(), requestBuilder.getAdvertisingId());

		url = url.replace(MacroKey.LOCAL.getValue(), requestBuilder.getLocale());
		url = url.replace(MacroKey.OSVERSION.getValue(), Build.VERSION.RELEASE);
		url = url.replace(MacroKey.OS.getValue(), "Android");

		url = url.replace(MacroKey.PACKAGE_NAME.getValue(), requestBuilder.getPackageName());

		url = url.replace(MacroKey.PLACEMENT_ID.getValue(), requestBuilder.getSlot());

		url = url.replace(MacroKey.CONNEXION.getValue(), requestBuilder.getConnectionType());

		url = url.replace(MacroKey.CARRIER.getValue(), requestBuilder.getCarrier());

		return url;
	}

	/**
	 * Throws for opaque URIs such as "mailto:x"; otherwise returns an empty map when there is no
	 * query.
	 */
	public static Map<String, String> getQueryParams(Uri uri)
	{
		if (uri.isOpaque())
		{
			throw new UnsupportedOperationException("This isn't a hierarchical URI.");
		}

		Map<String, String> queryParams = new HashMap<String, String>();
		String query = uri.getEncodedQuery();
		if (query == null)
		{
			return queryParams;
		}

		// Splitting happens on the encoded query before decoding, so an encoded "&" or "=" inside
		// a value does not break a pair.
		for (String param : query.split("&"))
		{
			String pair[] = param.split("=");
			// Only exact key=value pairs are kept: for "a=1&b&c=x=y" the result holds just a; a
			// repeated key keeps its last value.
			if (pair.length == 2)
			{
				queryParams.put(Uri.decode(pair[0]), Uri.decode(pair[1]));
			}
		}
		return queryParams;
	}

	/**
	 * The WebView client and chrome client are installed before loadUrl, so the listener sees the
	 * bundled player page's load events from the start.
	 */
	public static void setupWebView(final WebView webView, WebViewListener listener)
	{

		webView.setBackgroundColor(Color.BLACK);
		webView.setWebViewClient(new WebViewClientImpl(listener));
		webView.setWebChromeClient(new PosterChromeClient());

		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAppCachePath(webView.getContext().getCacheDir().getPath());
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		// Remote content debugging is switched on only for debuggable builds on KitKat or later;
		// the setting is static and applies to every WebView in the process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			WebView.setWebContentsDebuggingEnabled(true);
		}

		webView.loadUrl("file:///android_asset/www/vpaid_player.html");
	}

	/**
	 * Each call starts its own thread that opens the URL and requests the response stream, which
	 * sends the request; the body is never read, any exception is swallowed, and the connection is
	 * disconnected in finally.
	 */
	public static void pingUrlAsync(final String url)
	{
		Thread backgroundThread = new Thread()
		{
			@Override
			public void run()
			{
				HttpURLConnection connection = null;
				try
				{
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.getInputStream();
				}
				catch (Exception e)
				{
					if (connection == null)
					{
						return;
					}
				}
				finally
				{
					if (connection != null)
					{
						connection.disconnect();
					}
				}
			}
		};

		backgroundThread.start();

	}

	public static void setDebugEnabled(boolean isDebugEnabled)
	{
		// Writes a static field on AdEvents2, so the setting applies process-wide.
		AdEvents2.debugEnabled = isDebugEnabled;
	}

	public static boolean hasFlag(int config, int flag)
	{
		return (config & flag) != 0;
	}

	/**
	 * True when at least one installed activity matches the intent, using no query flags.
	 */
	public static boolean canResolveIntent(Context context, Intent intent){
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		return activities.size() > 0;
	}

	public static boolean canOpenVideoPlayer(Context context, View sourceView)
	{
		Intent intent = new Intent(context, MNGVideoPlayerActivity.class);

		return canResolveIntent(context, intent);
	}

	/**
	 * A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK, so the flag
	 * is added to the caller's intent object. Only ActivityNotFoundException is turned into false;
	 * other exceptions propagate.
	 */
	public static boolean startIntent(Intent intent, Context context)
	{
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		try
		{
			context.startActivity(intent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
		}

		return false;
	}

	/**
	 * INAPP opens the URL inside MNGInAppWebView via the "extra_url" extra; every other click
	 * type, and a null one, hands it to the system with ACTION_VIEW.
	 */
	public static boolean openUrl(String url, ClickType clickType, Context ctx)
	{
		// url click detected
		Intent intent = null;
		if (clickType != null)
		{
			if (clickType == ClickType.INAPP)
			{
				intent = new Intent(ctx, MNGInAppWebView.class);
				intent.putExtra("extra_url", url);
			}
			else
			{
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			}
		}
		else
		{
			// default... ignore clickType that might have not been set
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}

		return startIntent(intent, ctx);
	}

	/**
	 * Inverse of dpToPx: 30 px at 480 dpi gives 30 / 3 = 10 dp; a null context yields 0.
	 */
	public static float pxToDp(float px, Context context)
	{
		if (context == null)
		{
			return 0;
		}
		android.util.DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return px / (displayMetrics.densityDpi / 160f);
	}

	/**
	 * Combines the display rotation with the configuration's orientation; for example a portrait
	 * configuration at ROTATION_180, or at ROTATION_90, maps to reverse portrait, while a
	 * landscape one at ROTATION_270 maps to reverse landscape. Square, undefined and unknown
	 * configurations fall back to portrait.
	 */
	static int toActivityOrientation(int rotation, int configOrientation)
	{

		switch (configOrientation)
		{
			case Configuration.ORIENTATION_PORTRAIT:
				switch (rotation)
				{
					case Surface.ROTATION_90:
					case Surface.ROTATION_180:
						return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					default:
						return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
			case Configuration.ORIENTATION_LANDSCAPE:
				switch (rotation)
				{
					case Surface.ROTATION_180:
					case Surface.ROTATION_270:
						return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					default:
						return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
			case Configuration.ORIENTATION_SQUARE:
			case Configuration.ORIENTATION_UNDEFINED:
			default:
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		}
	}

	/**
	 * Returns "UNKNOWN" without the network-state permission, "-" when there is no connectivity
	 * manager or no connected network, "WIFI" for Wi-Fi, a generation label for mobile subtypes,
	 * and "UNKNOWN" for any other network or subtype.
	 */
	public static String getNetworkType(Context context) {
        String connectionType = "UNKNOWN";

        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE")
                == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return "-";
            }
            NetworkInfo info = manager.getActiveNetworkInfo();

            if (info == null || !info.isConnected()) {
                return "-";
            }

            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        connectionType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        connectionType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        connectionType = "4G";
                        break;
                    default:
                        connectionType = "UNKNOWN";
                        break;
                }
            }
        }

        return connectionType;
    }

	public static boolean isValidTime(String date)
	{
		return !TextUtils.isEmpty(date) && timePattern.matcher(date).matches();
	}

	/**
	 * Returns the value just stored, so the result always equals the argument.
	 */
	public static boolean setEnabled(boolean enabled)
	{
		enabledFlag = enabled;
		return enabledFlag;
	}

	/**
	 * Prefers a GPS fix, which needs the fine permission; fine also counts as coarse for the
	 * network fallback. A fix is accepted only if it reports an accuracy under 1000 m and its
	 * timestamp lies within 20 minutes, i.e. 1,200,000 ms, of now in either direction.
	 */
	public static Location getRecentLocation(Context context)
	{
		final int twentyMinutes = 1000 * 60 * 20;
		final int maxAccuracyMeters = 1000;

		boolean isFineGranted = context
				.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
		boolean isCoarseGranted = isFineGranted
				|| context
				.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;

		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		if (locationManager != null && isFineGranted)
		{
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null)
				{
					long locationAge = Math.abs(System.currentTimeMillis() - location.getTime());

					if (location.hasAccuracy() && location.getAccuracy() < maxAccuracyMeters
							&& locationAge < twentyMinutes)
					{
						return location;
					}
				}
			}
		}

		if (locationManager != null && isCoarseGranted)
		{
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				Location location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// A missing network fix ends the lookup with null.
				if (location == null)
				{
					return null;
				}

				long locationAge = Math.abs(System.currentTimeMillis() - location.getTime());

				if (location.hasAccuracy() && location.getAccuracy() < maxAccuracyMeters
						&& locationAge < twentyMinutes)
				{
					return location;
				}
			}
		}

		return null;
	}

	/**
	 * Class.forName also initialises the class when found; only ClassNotFoundException maps to
	 * false.
	 */
	public static boolean isClassAvailable(String className)
	{
		try
		{
			Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Pixel height converted to dp and truncated, e.g. 1920 px at 480 dpi gives 640.
	 */
	public static int getScreenHeightDp(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) pxToDp(metrics.heightPixels, context);
	}

	public static boolean isValidPercent(String percentString)
	{
		return !TextUtils.isEmpty(percentString) && percentPattern.matcher(percentString).matches();
	}

	public static int getScreenWidthDp(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) pxToDp(metrics.widthPixels, context);
	}

	/**
	 * Accepts "h:m:s" with fractional seconds, e.g. "00:01:05.250" gives 0 + 60,000 + 5,250 =
	 * 65,250 ms. Null or a token count other than three returns null, but non-numeric tokens throw
	 * NumberFormatException. The sum is an int, so hours must stay below 597 to fit.
	 */
	public static Integer parseTimeToMillis(String time)
	{
		if (time == null)
		{
			return null;
		}

		String[] tokens = time.split(":");
		if (tokens.length != 3)
		{
			return null;
		}

		int hours, mins, ms;
		hours = 60 * 60 * 1000 * Integer.parseInt(tokens[0]);
		mins = 60 * 1000 * Integer.parseInt(tokens[1]);
		ms = (int) (1000 * Float.parseFloat(tokens[2]));

		return hours + mins + ms;
	}

	public static boolean canInsertCalendarEvent(Context context){
		Intent intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
		return canResolveIntent(context, intent);
	}

	/**
	 * Returns the flag last set by setEnabled, whatever context is passed.
	 */
	public static boolean isEnabled(Context context)
	{
		return enabledFlag;
	}

	public static boolean isNetworkConnected(Context context) {
		if (PackageManager.PERMISSION_GRANTED ==
				context.checkCallingOrSelfPermission(
						"android.permission.ACCESS_NETWORK_STATE")) {
			ConnectivityManager cm =
					(ConnectivityManager) context.
							getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm==null) {
				return false;
			}
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if(activeNetwork==null) {
				return false;
			}
			return activeNetwork.isConnected();
		} else {
			// without the permission the state is unknown, so assume a connection
			return true;
		}
	}

	public static boolean canSendSms(Context context){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("sms:"));
		return canResolveIntent(context, intent);
	}

	/**
	 * Both a mounted external volume and the write permission are required.
	 */
	public static boolean canWriteExternalStorage(Context context){
		boolean isExternalStorageMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		boolean hasPermission = (context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
		return isExternalStorageMounted && hasPermission;
	}

	public static boolean canDial(Context context){
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:"));
		return canResolveIntent(context, intent);
	}
}
