/*
 * Loads a native ad through the SolteBex SDK and exposes its text assets, badge image and view
 * binding to the base NativeAd. load parses an "appId:placement" key, initialises the SDK once
 * through BluestackHelper and requests the native object. The load callback copies the assets and
 * stores the object, which makes isReady true. attachToLayout needs that stored object, and
 * unloadInternal releases the factory, the object and the logo.
 */
package com.taltator.addapptr.ad.nativeads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.NativeAd;
import com.taltator.addapptr.ad.networkhelpers.BluestackHelper;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;
import com.soltebex.SolteBexFactory;
import com.soltebex.MNGNativeObject;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.util.MNGPreference;
import com.soltebex.views.MAdvertiseNativeContainer;

public class BluestackNativeAd extends NativeAd {

    private SolteBexFactory solteBexNativeAdsFactory;
    /**
     * Non-null only after the load callback; isReady and attachToLayout depend on it.
     */
    private MNGNativeObject mngNativeObject;
    /**
     * Built from the native object's badge bitmap in the load callback.
     */
    private ImageView brandingLogo;

    @Override
    public boolean load(final Activity activity, final String adId, BannerSize bannerSize, TargetingInformation targetingInformation) {

        super.load(activity, adId, bannerSize, targetingInformation);
        // Only the first two parts are read, e.g. "app1:place1" gives app id app1 and placement
        // path "/app1/place1". A key without a colon, or with only an empty part after it, fails
        // below.
        String[] idParts = adId.split(":");
        String placementNameInUse;
        final String appIdInUse;

        if (idParts.length < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(BluestackNativeAd.class, "Not enough arguments for Bluestack config! Check your network key configuration.");
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts");
            return false;
        }

        appIdInUse = idParts[0];
        placementNameInUse = idParts[1];

        try {
            // Throws when the SDK was already initialised with another app id, which the catch
            // reports as a load failure.
            BluestackHelper.initialize(activity, appIdInUse);
            String placementId = String.format("/%s/%s", appIdInUse, placementNameInUse);
            solteBexNativeAdsFactory = new SolteBexFactory(activity);
            solteBexNativeAdsFactory.setPlacementId(placementId);
            solteBexNativeAdsFactory.setNativeListener(createMngNativeListener());
            solteBexNativeAdsFactory.setClickListener(createMngClickListener());
            MNGPreference preference = BluestackHelper.createMngPreference(activity, targetingInformation);
            solteBexNativeAdsFactory.loadNative(preference);
            return true;
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }
    }

    @Override
    public void unloadInternal() {
       // Base cleanup runs first, then each SDK object is released and dropped so that isReady
       // turns false.
       super.unloadInternal();
        if (solteBexNativeAdsFactory != null) {
            solteBexNativeAdsFactory.releaseMemory();
            solteBexNativeAdsFactory = null;
        }
        if (mngNativeObject != null) {
            mngNativeObject.destroy();
            mngNativeObject = null;
        }
        brandingLogo = null;
    }

    @Override
    public View getBrandingLogo() {
        return brandingLogo;
    }

    @Override
    public boolean isExpired() {
        // Loaded native objects are never reported as expired.
        return false;
    }

    @Override
    public boolean isReady() {
        return mngNativeObject != null;
    }

    @Override
    public void attachToLayout(ViewGroup rootView, View assetsWrapper, View mainImage, View iconImage) {
        super.attachToLayout(rootView, assetsWrapper, mainImage, iconImage);
        // The SDK binding needs its own container as the root, a ViewGroup for the assets and an
        // ImageView for the main image. Any other combination is only logged, and no interaction
        // is registered.
        if (rootView instanceof MAdvertiseNativeContainer && assetsWrapper instanceof ViewGroup && mainImage instanceof ImageView) {
            mngNativeObject.registerViewForInteraction((MAdvertiseNativeContainer) rootView, (ViewGroup) assetsWrapper, (ImageView) mainImage, iconImage);
        } else if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(this, "Failed to attach Bluestack Native Ad to layout. Passed views do not match Bluestack requirements.");
        }
    }

    private MNGNativeListener createMngNativeListener() {
        return new MNGNativeListener() {
            @Override
            public void nativeObjectDidLoad(MNGNativeObject mNativeObject) {
                // Maps SDK fields to asset keys: title to headline, body to description, call to
                // action to cta and social context to advertiser.
                setAsset("headline", mNativeObject.getTitle());
                setAsset("description", mNativeObject.getBody());
                setAsset("cta", mNativeObject.getCallToAction());
                setAsset("advertiser", mNativeObject.getSocialContext());
                brandingLogo = new ImageView(getActivity());
                brandingLogo.setImageBitmap(mNativeObject.getBadge());
                // Stored before notifying, so the listener already sees isReady as true.
                mngNativeObject = mNativeObject;
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void nativeObjectDidFail(Exception e) {
                notifyListenerThatAdFailedToLoad(e.getLocalizedMessage());
            }
        };
    }

    private MNGClickListener createMngClickListener() {
        return new MNGClickListener() {
            @Override
            public void onAdClicked() {
                // A click signals a pause for the ad before reporting the click itself.
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }
        };
    }

}
