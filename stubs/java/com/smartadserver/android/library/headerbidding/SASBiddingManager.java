// Stand-in for Smart AdServer Display SDK's SASBiddingManager (not served on Maven Central): asks a bid for a placement and format.
// With the SDK configured, a well-formed placement gets a bid at the stand-in's floor price (1.0 CPM, in the currency asked) on the
// main thread; an invalid placement, or an unconfigured SDK, fails.
package com.smartadserver.android.library.headerbidding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.util.SASConfiguration;

public class SASBiddingManager {

    public interface SASBiddingManagerListener {
        void onBiddingManagerAdLoaded(SASBiddingAdResponse response);

        void onBiddingManagerAdFailedToLoad(Exception exception);
    }

    private final SASAdPlacement placement;
    private final String currency;
    private final SASBiddingManagerListener listener;

    public SASBiddingManager(Context context, SASAdPlacement placement, SASBiddingFormatType formatType, String currency, SASBiddingManagerListener listener) {
        this.placement = placement;
        this.currency = currency;
        this.listener = listener;
    }

    public void load() {
        final Exception error = !SASConfiguration.getSharedInstance().isConfigured() ? new Exception("SDK not configured") : placement.check();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                listener.onBiddingManagerAdLoaded(new SASBiddingAdResponse(placement, new SASBiddingAdPrice(1.0, currency)));
            } else {
                listener.onBiddingManagerAdFailedToLoad(error);
            }
        });
    }
}
