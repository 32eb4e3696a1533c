/*
 * Runs one Smart Adserver header-bidding request and reports its outcome to a BluestackSASListener
 * at most once. The constructor reads the site, page, format and network ids and a timeout from
 * the server parameters, optionally starts an MNGStackHB tracker, prepares a main-looper timeout
 * and configures the shared SAS instance. A load method then arms the timeout and starts an
 * SASBiddingManager. The first of loaded, failed or timed out clears pending, cancels the timer,
 * closes the tracker with a result code, notifies the listener and drops it. The create methods
 * turn a winning response into a displayable ad object.
 */
package com.soltebex.bidding;

import android.content.Context;
import android.os.Handler;

import com.soltebex.listener.BluestackSASListener;
import com.soltebex.sdk.perf.util.AdPreferences;
import com.soltebex.util.AdLog;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGServer;
import com.soltebex.util.MNGStackHB;
import com.soltebex.util.MNGUtils;
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.headerbidding.SASBiddingFormatType;
import com.smartadserver.android.library.headerbidding.SASBiddingManager;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.rewarded.SASRewardedVideoManager;
import com.smartadserver.android.library.ui.SASBannerView;
import com.smartadserver.android.library.ui.SASInterstitialManager;
import com.smartadserver.android.library.util.SASConfiguration;

import java.net.MalformedURLException;
import java.net.URL;

public class SmartAdserverBidding {
    private final String adUnitId;
    private final boolean headerBidding;
    private long startTime;
    private int siteId;
    private String pageId;
    private long formatId;
    private Context context;
    private MNGStackHB stackHb;
    private BluestackSASListener listener;
    /**
     * Stays true until the first outcome. fail and onAdLoaded check it, so any later callback or
     * timeout is ignored.
     */
    private boolean pending = true;
    private Handler handler;
    private Runnable timeoutRunnable;
    /**
     * Default wait in milliseconds, replaced by the "timeoutms" parameter when that parses as a
     * long.
     */
    private long timeoutMs = 1100L;

    /**
     * readParameters may call fail straight away, for a null server or invalid ids, so the
     * listener can be notified from inside the constructor, before any load call.
     */
    public SmartAdserverBidding(MNGServer mngServer, Context context, BluestackSASListener smartListener, String adUnitId, boolean isHeaderBidding) {
        this.context = context;
        this.listener = smartListener;
        this.adUnitId = adUnitId;
        this.startTime = System.currentTimeMillis();
        this.headerBidding = isHeaderBidding;

        readParameters(mngServer);
    }

    /**
     * Nulling the handler makes a second cancel a no-op and makes later startTimeout calls post
     * nothing.
     */
    private void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler = null;
            timeoutRunnable = null;
        }
    }

    private void configureSas(int networkId) {
        if (!hasInvalidIds(formatId, pageId, siteId)) {
            SASConfiguration.getSharedInstance().configure(this.context, networkId);
        } else {
            fail("AdUnit Id NULL");
        }
    }

    /**
     * startTracking runs before configureSas so that the tracker and timeout handler already exist
     * if configureSas fails. A null server fails before either is created, so that failure closes
     * no tracker.
     */
    private void readParameters(MNGServer mngServer) {
        if (mngServer != null) {
            this.siteId = MNGUtils.stringToInt(mngServer.getParameter().get("siteId"));
            this.pageId = mngServer.getParameter().get("pageId");
            this.formatId = MNGUtils.stringToInt(mngServer.getParameter().get("formatId"));
            int networkId = MNGUtils.stringToInt(mngServer.getParameter().get("networkId"));

            startTracking(mngServer);
            configureSas(networkId);
        } else {
            fail("AdUnit Id NULL");
        }
    }

    /**
     * Maps a failure to a tracker code: "Time Out" gives "3" and any other reason gives "2". A
     * successful load uses "1" in endLoadTask. The tracker is closed only in header-bidding mode
     * with a tracker present, but the debug line is always logged.
     */
    private void logAndEnd(String error) {
        AdLog.logDebug("Bluestack Bidding", "Smart Fail - End Task In " + (System.currentTimeMillis() - this.startTime));
        if (this.headerBidding) {
            if ("Time Out".equals(error)) {
                if (this.stackHb == null) {
                    return;
                }
                this.stackHb.onEnd("3");
                return;
            }
            if (this.stackHb == null) {
                return;
            }
            this.stackHb.onEnd("2");
        }
    }

    /**
     * Returns true when formatId or siteId is -1, or pageId is null or empty. For example, siteId
     * 123, pageId "" and formatId 45 give true and log an error.
     */
    private boolean hasInvalidIds(long formatId, String pageId, int siteId) {
        if (formatId != -1 && siteId != -1 && pageId != null && !pageId.isEmpty()) {
            return false;
        }
        AdLog.logError(AdPreferences.LOG_TAG, "Verify your Smart Ids");
        return true;
    }

    /**
     * Routes the SDK callbacks into fail and onAdLoaded. The load exception is discarded, and its
     * reason "Failed To Load" maps to tracker code "2".
     */
    private SASBiddingManager.SASBiddingManagerListener createBiddingListener() {
        return new SASBiddingManager.SASBiddingManagerListener() {
            @Override
            public void onBiddingManagerAdFailedToLoad(Exception ex) {
                SmartAdserverBidding.this.fail("Failed To Load");
            }

            @Override
            public void onBiddingManagerAdLoaded(SASBiddingAdResponse response) {
                SmartAdserverBidding.this.onAdLoaded(response);
            }
        };
    }

    /**
     * A missing "timeoutms" keeps the current value. A value that does not parse, such as "abc",
     * resets it to 1100. The tracker is started with the timeout as text. initHandler runs in both
     * modes, so the timeout applies without header bidding too.
     */
    private void startTracking(MNGServer mngServer) {
        try {
            String newTimeOut = mngServer.getParameter().get("timeoutms");
            if (newTimeOut != null) {
                this.timeoutMs = Long.parseLong(newTimeOut);
            }
        } catch (Exception ex) {
            this.timeoutMs = 1100L;
        }
        if (this.headerBidding) {
            this.stackHb = new MNGStackHB("smartAdserverRtbHBinApp");
            this.stackHb.onStart(String.valueOf(this.timeoutMs));
        }
        initHandler();
    }

    /**
     * The pending check makes repeat calls no-ops. The timer is cancelled before anything is
     * reported, so it cannot fire a second failure. stackHb is passed even when null, which
     * happens outside header-bidding mode.
     */
    private void fail(String error) {
        if (this.pending) {
            cancelTimeout();
            logAndEnd(error);
            this.pending = false;
            if (this.listener != null) {
                this.listener.failSmart(this.adUnitId, this.stackHb);
            }
            this.listener = null;
        }
    }

    private void initHandler() {
        // The handler uses the main looper, so the timeout runs on the main thread. The runnable
        // checks pending again in case an outcome arrived first.
        this.handler = new Handler(this.context.getMainLooper());
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (SmartAdserverBidding.this.pending) {
                    SmartAdserverBidding.this.fail("Time Out");
                }
            }
        };
    }

    private void endLoadTask() {
        if (this.headerBidding) {
            AdLog.logDebug("Bluestack Bidding", "Smart Load - End Task In " + (System.currentTimeMillis() - this.startTime));
            if (this.stackHb != null) {
                this.stackHb.onEnd("1");
            }
        }
    }

    /**
     * Same single-outcome guard as fail, but it closes the tracker with "1" and passes the winning
     * response to loadSmart.
     */
    private void onAdLoaded(SASBiddingAdResponse response) {
        if (this.pending) {
            this.pending = false;
            cancelTimeout();
            endLoadTask();
            if (this.listener != null) {
                this.listener.loadSmart(response, this.adUnitId, this.stackHb);
            }
            this.listener = null;
        }
    }

    // Returns the keyword value after "semantic=" up to the next ';'
    private String extractSemantic(MNGPreference mngPreference) {
        // The +9 skips the length of "semantic=". Callers call this only when the keyword contains
        // "semantic=", so indexOf is never -1. For example, "k=v;semantic=abc;x=y" yields "abc".
        String semantic = mngPreference.getKeyword().substring(mngPreference.getKeyword().indexOf("semantic=") + 9);
        return (semantic == null || !semantic.contains(";")) ? semantic : semantic.substring(0, semantic.indexOf(";"));
    }

    private void startTimeout() {
        // Does nothing once the handler is null, which happens after any outcome or when the
        // constructor received no server.
        if (this.handler != null) {
            this.handler.postDelayed(this.timeoutRunnable, this.timeoutMs);
        }
    }

    /**
     * The create methods load a winning response into a new SDK object, which the caller then owns
     * and displays.
     */
    public SASBannerView createBannerView(SASBiddingAdResponse response) {
        SASBannerView banner = new SASBannerView(this.context);
        banner.loadAd(response);
        return banner;
    }

    public void loadBanner(MNGPreference preference) {
        // The timer is armed before the configuration check. An immediate failure then goes
        // through fail, which cancels it again.
        startTimeout();
        if (SASConfiguration.getSharedInstance().isConfigured()) {
            SASAdPlacement sasAdPlacement = new SASAdPlacement(this.siteId, this.pageId, this.formatId, "banner-inapp-bidding");
            if (preference.getKeyword() != null && preference.getKeyword().contains("semantic=")) {
                try {
                    // The content URL is set only when the extracted text parses as a URL. A
                    // malformed value is silently skipped, and the bid goes ahead without one.
                    sasAdPlacement.setContentUrl(new URL(extractSemantic(preference)));
                } catch (MalformedURLException e) {
                }
            }
            SASBiddingManager bidding = new SASBiddingManager(this.context.getApplicationContext(), sasAdPlacement, SASBiddingFormatType.BANNER, "EUR", createBiddingListener());
            try {
                // A synchronous exception from load is reported as a failure. Otherwise the
                // outcome arrives later through the bidding listener or the timeout.
                bidding.load();
                return;
            } catch (Exception ex) {
                fail("Banner AdUnit NULL");
                return;
            }
        }
        fail("Banner AdUnit NULL");
    }

    public void setLogging(boolean logging) {
        // The setting applies to the shared SAS configuration, so it affects every user of that
        // instance.
        SASConfiguration.getSharedInstance().setLoggingEnabled(logging);
    }

    public SASInterstitialManager createInterstitial(SASBiddingAdResponse response) {
        SASInterstitialManager interstitial = new SASInterstitialManager(this.context, response);
        interstitial.loadAd();
        return interstitial;
    }

    /**
     * Same placement label and BANNER type as loadBanner. Only the failure reason differs, and it
     * still maps to tracker code "2".
     */
    public void loadInfeed(MNGPreference preference) {
        startTimeout();
        if (SASConfiguration.getSharedInstance().isConfigured()) {
            SASAdPlacement sasAdPlacement = new SASAdPlacement(this.siteId, this.pageId, this.formatId, "banner-inapp-bidding");
            if (preference.getKeyword() != null && preference.getKeyword().contains("semantic=")) {
                try {
                    sasAdPlacement.setContentUrl(new URL(extractSemantic(preference)));
                } catch (MalformedURLException e) {
                }
            }
            SASBiddingManager bidding = new SASBiddingManager(this.context.getApplicationContext(), sasAdPlacement, SASBiddingFormatType.BANNER, "EUR", createBiddingListener());
            try {
                bidding.load();
                return;
            } catch (Exception ex) {
                fail("Infeed AdUnit NULL");
                return;
            }
        }
        fail("Infeed AdUnit NULL");
    }

    public SASRewardedVideoManager createRewardedVideo(SASBiddingAdResponse response) {
        SASRewardedVideoManager rewardedVideo = new SASRewardedVideoManager(this.context, response);
        rewardedVideo.loadRewardedVideo();
        return rewardedVideo;
    }

    public void loadInterstitial(MNGPreference preference) {
        startTimeout();
        if (SASConfiguration.getSharedInstance().isConfigured()) {
            // Uses its own placement label and the INTERSTITIAL bid type. Otherwise the flow
            // matches loadBanner.
            SASAdPlacement sasAdPlacement = new SASAdPlacement(this.siteId, this.pageId, this.formatId, "interstitial-inapp-bidding");
            if (preference.getKeyword() != null && preference.getKeyword().contains("semantic=")) {
                try {
                    sasAdPlacement.setContentUrl(new URL(extractSemantic(preference)));
                } catch (MalformedURLException e) {
                }
            }
            SASBiddingManager bidding = new SASBiddingManager(this.context.getApplicationContext(), sasAdPlacement, SASBiddingFormatType.INTERSTITIAL, "EUR", createBiddingListener());
            try {
                bidding.load();
                return;
            } catch (Exception ex) {
                fail("Interstitial AdUnit NULL");
                return;
            }
        }
        fail("Interstitial AdUnit NULL");
    }

    public void loadVideo(MNGPreference preference) {
        startTimeout();
        if (SASConfiguration.getSharedInstance().isConfigured()) {
            // Uses the "rewardedvideo" label and the REWARDED_VIDEO bid type. A winning response
            // is meant for createRewardedVideo.
            SASAdPlacement sasAdPlacement = new SASAdPlacement(this.siteId, this.pageId, this.formatId, "rewardedvideo");
            if (preference.getKeyword() != null && preference.getKeyword().contains("semantic=")) {
                try {
                    sasAdPlacement.setContentUrl(new URL(extractSemantic(preference)));
                } catch (MalformedURLException e) {
                }
            }
            SASBiddingManager sasBiddingManager = new SASBiddingManager(this.context.getApplicationContext(), sasAdPlacement, SASBiddingFormatType.REWARDED_VIDEO, "EUR", createBiddingListener());
            try {
                sasBiddingManager.load();
                return;
            } catch (Exception ex) {
                fail("Video AdUnit NULL");
                return;
            }
        }
        fail("Video AdUnit NULL");
    }
}
