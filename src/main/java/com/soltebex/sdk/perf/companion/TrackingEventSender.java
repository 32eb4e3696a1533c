/*
 * Builds tracking URLs for a list of VAST trackers and sends each one as a fire-and-forget GET on
 * a shared thread pool. sendTrackingEvents fills the bracketed macros in each tracker's URL
 * template with device, consent, error, playhead and random values. It collects the results in a
 * map keyed by tracker identity. fireTrackers then picks which trackers still fire and hands each
 * URL to fireUrl, which runs the request off the caller's thread. The single instance from
 * getInstance owns the pool, so callers go through getInstance.
 */
package com.soltebex.sdk.perf.companion;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.webkit.WebSettings;

import com.soltebex.sdk.perf.util.HttpConnectionUtils;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.sdk.perf.vast.util.MNGTracker;
import com.soltebex.sdk.perf.vast.util.VastError;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.MNGUtilsCmp;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TrackingEventSender {
    private static TrackingEventSender instance;
    private static ThreadPoolExecutor executor;

    private TrackingEventSender() {
        // Core and maximum size are equal, so the pool keeps a fixed thread count of twice the
        // processor count, e.g. 8 on a four-core device. The unbounded queue makes extra requests
        // wait rather than be rejected.
        int threads = 2 * Runtime.getRuntime().availableProcessors();
        executor = new ThreadPoolExecutor(threads, threads, 15, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and one pool.
     */
    public static synchronized TrackingEventSender getInstance() {
        if (instance == null) {
            instance = new TrackingEventSender();
        }

        return instance;
    }

    /**
     * Formats position, in milliseconds, as hours:minutes:seconds:millis, each unit being the
     * remainder left by the next larger one, e.g. 3723456 becomes 01:02:03:456. The same string
     * goes into all three playhead macros.
     */
    private String replaceTimeMacros(final Integer position, String baseTemplate) {
        final String contentPlayhead = String.format(Locale.FRANCE,
                "%02d:%02d:%02d:%03d",
                TimeUnit.MILLISECONDS.toHours(position),
                TimeUnit.MILLISECONDS.toMinutes(position) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(position)),
                TimeUnit.MILLISECONDS.toSeconds(position) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position)),
                position - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(position)));

        final String assetPlayHead = String.format(Locale.FRANCE,
                "%02d:%02d:%02d:%03d",
                TimeUnit.MILLISECONDS.toHours(position),
                TimeUnit.MILLISECONDS.toMinutes(position) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(position)),
                TimeUnit.MILLISECONDS.toSeconds(position) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position)),
                position - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(position)));

        final String mediaPlayHead = String.format(Locale.FRANCE,
                "%02d:%02d:%02d:%03d",
                TimeUnit.MILLISECONDS.toHours(position),
                TimeUnit.MILLISECONDS.toMinutes(position) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(position)),
                TimeUnit.MILLISECONDS.toSeconds(position) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position)),
                position - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(position))
        );

        // Each replace swaps every occurrence of the macro; a template without it comes back
        // unchanged.
        baseTemplate = baseTemplate.replace("[CONTENTPLAYHEAD]", contentPlayhead);
        baseTemplate = baseTemplate.replace("[ADPLAYHEAD]", assetPlayHead);
        baseTemplate = baseTemplate.replace("[MEDIAPLAYHEAD]", mediaPlayHead);

        return baseTemplate;
    }

    private void fireUrl(final String url) {
        // The request runs on the pool, so this returns before any network traffic and the caller
        // never sees a failure.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpUrlConnection = null;
                try {
                    httpUrlConnection = HttpConnectionUtils.openConnection(url);
                    // Opening the input stream is what sends the request; the body is never read.
                    httpUrlConnection.getInputStream();
                } catch (Exception e) {
                } finally {
                    // Disconnecting in finally releases the connection whether or not the request
                    // threw.
                    if (httpUrlConnection != null) {
                        httpUrlConnection.disconnect();
                    }
                }
            }
        });

        return;
    }

    private void fireTrackers(final List<MNGTracker> trackers, final Map<MNGTracker, String> urls) {
        for (MNGTracker tracker : trackers) {
            // A tracker fires the first time, and again afterwards only if it is repeatable.
            if (!tracker.isTracked() || tracker.isRepeatable()) {
                // The mark is set synchronously on the caller's thread before the asynchronous
                // send, so a second call that arrives before the request completes already sees
                // the tracker as tracked.
                tracker.markTracked();
                fireUrl(urls.get(tracker));
            }
        }

        return;
    }

    public void sendTrackingEvents(List<MNGTracker> trackers, VastError errorCode, Integer contentPosition, String assetUri, Context context, String playerState) {
        // Keyed by object identity, so two trackers that compare equal still each keep their own
        // expanded URL.
        Map<MNGTracker, String> urls = new IdentityHashMap<>();
        for (MNGTracker tracker : trackers) {
            String baseTemplate = tracker.getTrackingUrl();

            // Trackers without a template get no entry in the map.
            if (baseTemplate != null) {

                //MEDIAMIME
                baseTemplate = baseTemplate.replace("[MEDIAMIME]", "video%2Fmp4");

                //IFA
                try {
                    // Without a context, the context-dependent macros stay as literal text in the
                    // URL. An exception while reading the advertising id is swallowed, leaving
                    // [IFA] in place while the other macros are still filled.
                    if (context != null) {
                        baseTemplate = baseTemplate.replace("[IFA]", MNGUtils.getAdvertisingId(context));
                    }
                } catch (Exception e) {
                    // fail silently and move along
                }

                //DEVICEUA
                if (context != null) {
                    // the WebView's default user agent, readable from the request thread too (a WebView needs a Looper thread)
                    baseTemplate = baseTemplate.replace("[DEVICEUA]", Uri.encode(WebSettings.getDefaultUserAgent(context)));
                }

                //LATLONG
                if (context != null) {
                    Location lastKnownLocation = MNGUtils2.getRecentLocation(context);
                    if (lastKnownLocation != null) {
                        double userLongitude = lastKnownLocation.getLongitude();
                        double userLatitude = lastKnownLocation.getLatitude();
                        // A zero latitude or longitude is treated as unknown, and [LATLONG] is
                        // then left unreplaced.
                        if (userLatitude != 0 && userLongitude != 0) {
                            baseTemplate = baseTemplate.replace("[LATLONG]", userLatitude + "," + userLongitude);
                        }
                    }
                }

                // The package name is inserted as given, with no URL encoding.
                if (context != null && context.getPackageName() != null) {
                    baseTemplate = baseTemplate.replace("[APPBUNDLE]", context.getPackageName());
                }

                //VASTVERSIONS
                if (context != null) {
                    baseTemplate = baseTemplate.replace("[VASTVERSIONS]", "1,2,3,4,5,6,7,8,11,12");
                }

                //TIMESTAMP
                if (MNGUtils.getCurrentTimeStamp() != null) {
                    try {
                        // The timestamp is URL-encoded as UTF-8. If that throws, continue abandons
                        // this tracker's remaining substitutions and its entry in the map.
                        baseTemplate = baseTemplate.replace("[TIMESTAMP]", URLEncoder.encode(MNGUtils.getCurrentTimeStamp(), "UTF-8"));
                    } catch (Exception e) {
                        // fail silently and move along
                        continue;
                    }
                }

                //GDPRCONSENT
                if (context != null && MNGUtilsCmp.getConsentString(context) != null) {
                    // The consent string is inserted without encoding.
                    baseTemplate = baseTemplate.replace("[GDPRCONSENT]", MNGUtilsCmp.getConsentString(context));
                }

                //ERRORCODE
                if (errorCode != null) {
                    // Callers pass null when no error applies, which leaves [ERRORCODE] untouched.
                    baseTemplate = baseTemplate.replace("[ERRORCODE]", errorCode.getCode());
                }

                //CONTENTPLAYHEAD
                //ADPLAYHEAD
                //MEDIAPLAYHEAD
                if (contentPosition != null) {
                    // A null position leaves all three playhead macros untouched.
                    baseTemplate = replaceTimeMacros(contentPosition, baseTemplate);
                }

                //ASSETURI
                if (assetUri != null) {
                    // The asset URI is inserted as passed in, with no encoding here.
                    baseTemplate = baseTemplate.replace("[ASSETURI]", assetUri);
                }

                //CACHEBUSTING
                long cacheBusting = Math.round(Math.random() * 100000000);
                String formattedCacheBusting = String.format(Locale.US, "%08d", cacheBusting);
                baseTemplate = baseTemplate.replace("[CACHEBUSTING]", formattedCacheBusting);
                urls.put(tracker, baseTemplate);

            }
        }

        // Nothing fires until every template is expanded. fireTrackers walks the original list, so
        // trackers fire in the caller's order.
        fireTrackers(trackers, urls);
    }
}
