/*
 * Activity that shows a URL from the intent extras in a full-screen WebView, with a progress bar
 * in the title. Web links stay in the WebView, while store links, APK links and non-web schemes
 * are handed to other apps through a view intent; after such a hand-off the activity finishes
 * itself when it stops. A link that no app can open is replaced by its browser fallback URL if it
 * has one. Otherwise the activity closes after five seconds unless the user has navigated
 * elsewhere.
 */
package com.soltebex.sdk.perf.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MNGInAppWebView extends Activity {
	
	public static final String URL_EXTRA = "extra_url";
	private static final String FALLBACK_URL_KEY = "S.browser_fallback_url";

    private String mLastUrl;
    private String mExceptionUrl;
    private boolean mFinishRequest;
	
	@Override
	protected void onStop() {
		
		super.onStop();
		
		// Finishes only after an external app was started from a link, so pressing back does not
		// return to this browser.
		if (!this.isFinishing() && mFinishRequest) {
			mFinishRequest = false;

			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		
		Bundle extras = getIntent().getExtras();
		// Without extras there is no URL to show, so the activity closes at once.
		if(extras == null)
			finish();
		else
			initializeInAppWebView(extras.getString(URL_EXTRA));
	}
	/**
	 * Create the InApp browser
	 */
	private void initializeInAppWebView(String Url)
	{
		WebView webView = new WebView(this);

		setContentView(webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				if (url == null) {
					return false;
				}

				Uri mCurrentUri = Uri.parse(url);
				String host = mCurrentUri.getHost();

				mLastUrl = url;
				// Store hosts and .apk links are sent out even though they use http or https, so
				// the device's store or download handler opens them.
				if ((url.startsWith("http:") || url.startsWith("https:")) &&
						!("play.google.com".equals(host) || "market.android.com".equals(host) || url.endsWith(".apk")))
				{
					view.loadUrl(url);
					return true;
				}
				try {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					mFinishRequest = true; // Set as true after start external Activity
					return true;
				} catch (ActivityNotFoundException ex) {
					//URL not found
					// try to browser fallback url if exists
					if (!loadFallBackUrl(url, view))
					{
						// load fallback url failed
						mExceptionUrl = url;
					}

					// Schedule timer for check if user stay on the add activity
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Finishes only if no other URL was followed since the failure; a
							// later link changes mLastUrl and keeps the activity open.
							if (mExceptionUrl != null && mLastUrl != null) {
								if (mLastUrl.equals(mExceptionUrl)) {
									finish();
								}
							}
						}
					}, 5 * 1000);
					return true;
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				Activity activity = (Activity) view.getContext();
				activity.setTitle("Loading...");
				// The window progress bar runs from 0 to 10000, so progress 37 becomes 3700.
				activity.setProgress(progress * 100);
				if(progress == 100)
					activity.setTitle(view.getUrl());
			}
		});

		webView.loadUrl(Url);
	}

	private boolean loadFallBackUrl(String url, WebView webView) {
		boolean result = false;
		if (url.isEmpty() || !url.contains(FALLBACK_URL_KEY))
		{
			return result;
		}
		// For a URL of the form ...;S.browser_fallback_url=<encoded>;end, the split leaves
		// "=<encoded>;end". The '=' and everything from the next ';' are cut, and the rest is
		// URL-decoded. If the key appears twice, or nothing follows it, no fallback is loaded.
		String [] tempUrls = url.split(FALLBACK_URL_KEY);
		if (tempUrls != null && tempUrls.length == 2 && tempUrls[1] != null && !tempUrls[1].isEmpty())
		{
			int endFallBackIndex = tempUrls[1].indexOf(';');
			// remove '=' symbol
			String fallBackUrl = tempUrls[1].substring(1, endFallBackIndex < 0 ? tempUrls[1].length() : endFallBackIndex);
			// Decode string
			try {
				fallBackUrl = URLDecoder.decode(fallBackUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// keep the undecoded url
			}
			// Load fall back url
			webView.loadUrl(fallBackUrl);
			result = true;
		}

		return result;
	}
}
