/*
 * Acts as a splash screen that decides where the app goes next. onCreate preloads two Facebook
 * native ads, including the one ExitDialouge later shows, reads an optional url extra and
 * schedules a check six seconds later. onResume starts loading an AATKit fullscreen placement with
 * a listener under the INTERSTITIAL key. A loaded ad is shown at once and welcome follows when the
 * app resumes after it, while no ad sends the user straight to welcome.
 */
package raldevel.onlineshopping.all.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.ad.VASTAdData;

import raldevel.onlineshopping.all.MainApplication;
import raldevel.onlineshopping.all.R;
import raldevel.onlineshopping.all.listeners.AATKitEventListener;
import raldevel.onlineshopping.all.webview;
import raldevel.onlineshopping.all.welcome;

import util.AppConstants;
import util.FbAdUtils;

public class MainActivity extends AppCompatActivity {
    MainApplication mainApplication;
    boolean isInterstitialLoaded = false;

    /**
     * Set when the fullscreen ad is shown; the delayed check reads it so it does not open welcome
     * while the ad is on screen, leaving that to onResumeAfterAd.
     */
    private Boolean isAdShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainApplication = (MainApplication) getApplication();
        FbAdUtils.preLoadNativeAd(this, getString(R.string.home_exit_native_ad), AppConstants.AD_POS.HOME_NATIVE_EXIT);
        FbAdUtils.preloadNativeBannerAd(this, getString(R.string.home_fb_banner_ad_id), AppConstants.AD_POS.HOME_BOTTOM_NATIVE_BANNER);

        String url = null;
        if (getIntent().getExtras() != null && getIntent().getExtras().get("url") != null) {
            url = getIntent().getExtras().get("url").toString();
        }


        final String finalUrl = url;
        // The no-argument Handler posts to this thread's looper, the main thread here, so the
        // runnable runs on the UI thread after 6000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /* if we have url */
                if(finalUrl!=null)
                {
                    // With a url, the web view opens with it as the link extra whether or not an
                    // ad was shown.
                    Intent intent = new Intent(getBaseContext(), webview.class);
                    intent.putExtra("link",finalUrl);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    // Example: no ad at 2 s makes onNoAd open welcome and finish, so at 6 s
                    // isFinishing is true and no second welcome starts. An ad shown at 3 s sets
                    // isAdShown, so nothing happens here either.
                    if(!isAdShown && !isFinishing())
                    {
                        Intent intent = new Intent(MainActivity.this, welcome.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        },6000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AATKit.onActivityResume(this);
        mainApplication = (MainApplication) getApplication();
        mainApplication.setListener(getAATKitEventListener(), AppConstants.ADD_APP_TR_LISTENER_KEYS.INTERSTITIAL);
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        MainApplication mainApplication = (MainApplication) getApplication();
        int placementId = mainApplication.getSplashFullscreenPlacementId();
        AATKit.startPlacementAutoReload(placementId);
    }

    private AATKitEventListener getAATKitEventListener() {
        return new AATKitEventListener() {
            @Override
            public void onNoAd(int placementId) {
                // Results for other placements are ignored; a failed splash load goes to welcome
                // without waiting for the six-second timer.
                if (placementId == mainApplication.getSplashFullscreenPlacementId()) {
                    isInterstitialLoaded = false;
                    Intent intent = new Intent(MainActivity.this, welcome.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onHaveAd(int placementId) {
                if (placementId == mainApplication.getSplashFullscreenPlacementId()) {
                    isInterstitialLoaded = true;
                    // isAdShown is set before the ad is shown so the pending delayed check sees
                    // it.
                    isAdShown=true;
                    AATKit.showPlacement(mainApplication.getSplashFullscreenPlacementId());
                }
            }

            @Override
            public void onResumeAfterAd(int placementId) {
                if (placementId == mainApplication.getSplashFullscreenPlacementId()) {
                    Intent intent = new Intent(MainActivity.this, welcome.class);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onHaveVASTAd(int placementId, VASTAdData vastAdData) {
                // A VAST result for the splash placement is not played; the user is just sent to
                // welcome.
                if (placementId == mainApplication.getSplashFullscreenPlacementId()) {
                    Intent intent = new Intent(MainActivity.this, welcome.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onUserEarnedIncentive(int placementId) {

            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The AATKit pause call, stopping reload and removing the INTERSTITIAL listener all happen
        // only when the activity is destroyed, not on each pause.
        AATKit.onActivityPause(this);
        int placementId = mainApplication.getSplashFullscreenPlacementId();
        AATKit.stopPlacementAutoReload(placementId);
        mainApplication.removeListener(AppConstants.ADD_APP_TR_LISTENER_KEYS.INTERSTITIAL);

    }
}
