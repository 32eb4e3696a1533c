// Stand-in for Smart AdServer Display SDK's full-screen ad activity (not served on Maven Central): shows the blank interstitial or rewarded
// video the manager hands it; a tap is the ad's click, leaving the activity closes the ad.
package com.smartadserver.android.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SASInterstitialActivity extends Activity {

    /** What the ad on screen does when shown, clicked and closed. */
    public interface ShownAd {
        void onShown();

        void onClicked();

        void onClosed();
    }

    private static ShownAd next;
    private ShownAd ad;

    /** Opens the activity on the given ad. */
    public static void show(Context context, ShownAd ad) {
        next = ad;
        Intent intent = new Intent(context, SASInterstitialActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = next;
        next = null;
        View blank = new View(this);
        setContentView(blank);
        if (ad == null) {
            finish();
            return;
        }
        blank.setOnClickListener(view -> ad.onClicked());
        ad.onShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) {
            ad.onClosed();
        }
    }
}
