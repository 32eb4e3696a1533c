/*
 * Runs one Amazon Publisher Services bid request for a slot and reports at most one outcome to the
 * listener. The constructor reads the slot, app key and time-out from the server parameters but
 * arms nothing. createBanner or createInterstitial then starts the time-out on the main looper and
 * sends the request. Whichever comes first of SDK success, SDK failure or time-out clears the
 * shared pending flag, cancels the time-out, closes the header-bidding record if there is one, and
 * calls the listener; the other two then do nothing.
 */
package com.soltebex.bidding;

import android.content.Context;
import android.os.Handler;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.soltebex.listener.BluestackAmazonListener;
import com.soltebex.util.AdLog;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGServer;
import com.soltebex.util.MNGStackHB;

/**
 * Amazon Publisher Services bidder: asks APS a bid for the sub-server's slot ("appKey", "slotUUID"), within "timeoutms", and
 * answers once: loadAmazon with the bid, or failAmazon (APS error, or null on time-out).
 */
public class AmazonBidder {
    private final String bidId;
    private final boolean headerBidding;
    private final long startTime;
    private String slotUUID;
    private MNGStackHB stackHb;
    private BluestackAmazonListener listener;
    /**
     * True until the first answer and never set back, so an instance answers at most once and a
     * second load after that reaches no listener.
     */
    private boolean pending = true;
    private Handler handler;
    private Runnable timeoutRunnable;
    /**
     * Default time-out in milliseconds, kept when "timeoutms" is absent or cannot be parsed.
     */
    private long timeoutMs = 1100L;

    public AmazonBidder(MNGServer mngServer, Context context, BluestackAmazonListener amazonListener, String bidId, boolean isHeaderBidding) {
        this.listener = amazonListener;
        this.bidId = bidId;
        this.startTime = System.currentTimeMillis();
        this.headerBidding = isHeaderBidding;
        this.slotUUID = mngServer.getParameter().get("slotUUID");
        String appKey = mngServer.getParameter().get("appKey");
        // Registration with the app key happens only when the key is present and non-empty;
        // otherwise no registration is made here.
        if (appKey != null && !appKey.isEmpty()) {
            AdRegistration.getInstance(appKey, context);
        }
        // A "timeoutms" of "500" gives a 500 ms time-out; a value such as "abc" makes parseLong
        // throw, and the 1100 ms default is put back.
        try {
            String newTimeOut = mngServer.getParameter().get("timeoutms");
            if (newTimeOut != null) {
                this.timeoutMs = Long.parseLong(newTimeOut);
            }
        } catch (Exception ex) {
            this.timeoutMs = 1100L;
        }
        // Only header-bidding requests get a timing record; otherwise stackHb stays null and is
        // passed as null to the listener.
        if (this.headerBidding) {
            this.stackHb = new MNGStackHB("AmazonAPS");
            this.stackHb.onStart(String.valueOf(this.timeoutMs));
        }
        // The time-out runnable runs on the app's main thread and reports code "3" with a null
        // error.
        this.handler = new Handler(context.getMainLooper());
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                fail(null, "3");
            }
        };
    }

    public void createBanner(MNGPreference preference) {
        load(new DTBAdSize(320, 50, slotUUID));
    }

    public void createInterstitial(MNGPreference preference) {
        load(new DTBAdSize.DTBInterstitialAdSize(slotUUID));
    }

    public void setLogging(boolean logging) {
        AdRegistration.enableLogging(logging);
    }

    private void load(DTBAdSize size) {
        // The time-out is armed before the request is sent, so a request that never calls back
        // still ends in failAmazon. Example: with 1100 ms, failAmazon(null, ...) goes out at 1100
        // ms, and a bid arriving at 1300 ms finds pending already false and is dropped.
        handler.postDelayed(timeoutRunnable, timeoutMs);
        DTBAdRequest request = new DTBAdRequest();
        request.setSizes(size);
        request.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                fail(adError, "2");
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                // Removing the time-out here keeps it from also reporting a failure after this
                // success.
                if (pending) {
                    pending = false;
                    handler.removeCallbacks(timeoutRunnable);
                    AdLog.logDebug("Bluestack Bidding", "Amazon Load - End Task In " + (System.currentTimeMillis() - startTime));
                    if (stackHb != null) {
                        stackHb.onEnd("1");
                    }
                    listener.loadAmazon(response, bidId, stackHb);
                }
            }
        });
    }

    // code: "2" failed, "3" timed out
    private void fail(AdError adError, String code) {
        // Shared by the SDK failure and the time-out; once pending is false, both become no-ops.
        if (pending) {
            pending = false;
            handler.removeCallbacks(timeoutRunnable);
            AdLog.logDebug("Bluestack Bidding", "Amazon Fail - End Task In " + (System.currentTimeMillis() - startTime));
            if (stackHb != null) {
                stackHb.onEnd(code);
            }
            listener.failAmazon(adError, bidId, stackHb);
        }
    }
}
