/*
 * Static helpers that load and display Facebook Audience Network ads (interstitial, banner, native
 * and native banner) and toggle the visibility of the views that hold them. Native and
 * native-banner ads can be loaded ahead of time: a preload method starts the load and stores the
 * ad in a static map under a caller-chosen key, and the matching display method later finds the ad
 * by that same key. If the ad has already loaded, the display method renders it at once. Otherwise
 * it attaches a listener that renders the ad when loading finishes and hides the layout on error.
 */
package util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeBannerAd;

import raldevel.onlineshopping.all.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FbAdUtils {

    /**
     * Native ads started by preLoadNativeAd, keyed by the caller's string. Entries are never
     * removed, and reusing a key replaces the earlier ad.
     */
    private static Map<String, NativeAd> ads = new HashMap<>();
    /**
     * Native banner ads started by preloadNativeBannerAd, with the same key rules as the native ad
     * map.
     */
    private static Map<String, NativeBannerAd> nativeBannerAdMap = new HashMap<>();

    /**
     * Starts loading and returns straight away, so the returned ad may not be loaded yet. Every
     * callback in the listener is empty, so nothing here reacts to a load, an error or a
     * dismissal.
     */
    public static InterstitialAd loadInterstitialAd(Context context, String placementID) {
        InterstitialAd interstitialAd = new InterstitialAd(context, placementID);

        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        interstitialAd.setAdListener(interstitialAdListener);

                interstitialAd.loadAd();
        return interstitialAd;
    }



    /**
     * The AdView is added to fbContainer before loading starts. The container is then shown or
     * hidden by the load result, and the AdView is returned so the caller keeps a reference to it.
     */
    public static AdView loadFBBannerAd(Context context, String placementId,LinearLayout fbContainer,AdSize adSize) {
        AdView adView = new AdView(context, placementId, adSize);
        fbContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Hiding the whole container means a failed banner leaves no empty slot in the
                // layout.
                fbContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                fbContainer.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

         adView.loadAd();
        return adView;
    }
    /**
     * Only starts the load and attaches no listener, so completion is observed later by
     * displayLoadedNativeAd through isAdLoaded or its own listener.
     */
    public static void preLoadNativeAd(Context context, String placementId, String key) {

        NativeAd nativeAd = new NativeAd(context, placementId);
        nativeAd.loadAd();
        ads.put(key, nativeAd);
    }

    /**
     * Needs preLoadNativeAd to have been called earlier with the same key. An unknown key just
     * hides nativeAdLayout.
     */
    public static void displayLoadedNativeAd(final Context context, final NativeAdLayout nativeAdLayout, String key) {
        if (ads.get(key) == null) {
            nativeAdLayout.setVisibility(View.GONE);
            return;
        }
       final NativeAd nativeAd = ads.get(key);
        if (nativeAd == null) {
            nativeAdLayout.setVisibility(View.GONE);
            return;
        }
        // Two cases: an ad that has already loaded is rendered now, and one still loading gets a
        // listener that renders it once loading completes.
        if (nativeAd.isAdLoaded()) {
            nativeAdLayout.setVisibility(View.VISIBLE);
            inflateAd(nativeAd, nativeAdLayout, context);
        } else {
            // Calling setAdListener replaces any listener already on the ad, so only the most
            // recent display call for a key reacts to the load.
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    nativeAdLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (nativeAd == null) {
                        return;
                    }
                    nativeAdLayout.setVisibility(View.VISIBLE);
                    inflateAd((NativeAd) ad, nativeAdLayout, context);

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
    }
    /**
     * Renders the ad with the SDK's built-in NativeAdView template. Each call appends another
     * child to nativeAdLayout.
     */
    private static void inflateAd(NativeAd nativeAd, NativeAdLayout nativeAdLayout, final Context context) {
        View adView = NativeAdView.render(context, nativeAd);
        // Full width, with a height of 350 dp converted to pixels by CommonUtil.dpToPixel.
        nativeAdLayout.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPixel(context,350)));
        nativeAdLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_border));
    }


    /**
     * Loads a native banner ad with no caching. parent is shown or hidden based on the result, and
     * the ad is drawn into adLayout.
     */
    public static void loadNativeBannerAd(final Context context, final NativeAdLayout adLayout, String placementId, final LinearLayout parent) {
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, placementId);


        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                parent.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // parent is made visible before the identity check, so it is shown even if the
                // callback's ad is not this one and nothing gets inflated.
                parent.setVisibility(View.VISIBLE);
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                inflateNativeBannerAd(nativeBannerAd, adLayout, context);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        nativeBannerAd.setAdListener(nativeAdListener);
        nativeBannerAd.loadAd();
    }

    /**
     * Builds the banner from the fb_native_ad_banner layout. unregisterView is called first so the
     * ad is detached from any view it was registered with before it is registered again. Each call
     * adds a newly inflated row to adLayout.
     */
    private static void inflateNativeBannerAd(final NativeBannerAd nativeBannerAd, final NativeAdLayout adLayout, final Context context) {
        // Unregister last ad
        nativeBannerAd.unregisterView();


        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false, so the view can be added explicitly on the next line and then
        // populated.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.fb_native_ad_banner, adLayout, false);
        adLayout.addView(adView);


        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, adLayout);
        // Clearing the container first ensures it holds exactly one AdOptionsView, at index 0.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(com.taltator.addapptr.R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button are passed as clickable, so taps on the
        // social context or sponsored label are not registered as ad clicks.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
                adView,
                nativeAdIconView,
                clickableViews);


    }

    /**
     * Counterpart of preLoadNativeAd for banners: it starts the load and stores the ad under the
     * key for displayLoadedNativeBannerAd.
     */
    public static void preloadNativeBannerAd(Context context, String placementId, String key) {

        NativeBannerAd nativeBannerAd = new NativeBannerAd(context, placementId);
        nativeBannerAd.loadAd();
        nativeBannerAdMap.put(key, nativeBannerAd);
    }

    /**
     * An unknown key hides only nativeAdLayout, while a load error hides only parent. A successful
     * load shows parent, and in the already-loaded case it shows nativeAdLayout as well.
     */
    public static void displayLoadedNativeBannerAd(final Context context, String key, final NativeAdLayout nativeAdLayout, final LinearLayout parent) {
        if (nativeBannerAdMap.get(key) == null) {
            nativeAdLayout.setVisibility(View.GONE);
            return;
        }
        final NativeBannerAd nativeBannerAd = nativeBannerAdMap.get(key);
        if (nativeBannerAd == null) {
            nativeAdLayout.setVisibility(View.GONE);
            return;
        }
        if (nativeBannerAd.isAdLoaded()) {
            nativeAdLayout.setVisibility(View.VISIBLE);
            parent.setVisibility(View.VISIBLE);
            inflateNativeBannerAd(nativeBannerAd, nativeAdLayout, context);
        } else {
            // This listener replaces any earlier one on the same cached ad, just as with native
            // ads.
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    parent.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    parent.setVisibility(View.VISIBLE);
                    // The identity check skips inflation when the callback reports a different ad
                    // object than the one cached under the key.
                    if (nativeBannerAd == null || nativeBannerAd != ad) {
                        return;
                    }
                    inflateNativeBannerAd(nativeBannerAd, nativeAdLayout, context);

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
    }


}
