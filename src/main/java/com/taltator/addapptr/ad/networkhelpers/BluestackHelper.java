/*
 * Shared SolteBex setup for the full-screen and native ad classes. initialize starts the SDK once
 * per process for a single app id, and createMngPreference turns consent, location and targeting
 * information into request preferences. Both methods are synchronized on the class, so concurrent
 * loads see a consistent app id.
 */
package com.taltator.addapptr.ad.networkhelpers;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.ConsentImplementation;
import com.taltator.addapptr.NonIABConsent;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;
import com.soltebex.SolteBexFactory;
import com.soltebex.util.MNGPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BluestackHelper {


    /**
     * First app id accepted by initialize; later calls must pass the same id.
     */
    private static String appIdInUse;

    public static synchronized void initialize(Context applicationContext, String appId) throws Exception {

        // A repeat call with the same id is accepted; a different id throws before anything
        // changes.
        if(appIdInUse!=null) {
            if (!appIdInUse.equals(appId)) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(BluestackHelper.class, "Bluestack already initialized with different appId. Check your network key configuration.");
                }
                throw new Exception("Bluestack already initialized with different appId.");
            }
        }

        appIdInUse = appId;
        // check if already initialized
        if (!SolteBexFactory.isInitialized()) {
            SolteBexFactory.initialize(applicationContext, appIdInUse);
        }
    }

    public static synchronized MNGPreference createMngPreference(Activity activity, TargetingInformation targetingInformation) {

        // Location is left out only when consent is required, the consent string is not version 2
        // and consent for this network is withheld.
        Location targetingLocation = (ConsentHelper.isConsentRequired()
                && ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2
                && ConsentHelper.getConsentForNetwork(AdNetwork.BLUESTACK) == NonIABConsent.WITHHELD) ? null :
                LocationUtils.getLocation();

        // With neither a location nor targeting information, the method returns null instead of an
        // empty preference.
        if (targetingLocation != null || targetingInformation != null) {
            MNGPreference preference = new MNGPreference();

            if(targetingLocation != null) {
                preference.setLocation(targetingLocation,1,activity);
            }

            if (targetingInformation == null) {
                return preference;
            }

            if(targetingInformation.hasKeywordTargeting()) {
                List<String> keywords = new ArrayList<>();
                // Each value becomes its own key=value pair, and the pairs are joined by
                // semicolons in the map's iteration order. For example, sport to [ball, run] and
                // age to [30] give "sport=ball;sport=run;age=30".
                for (Map.Entry<String, List<String>> keyword : targetingInformation.getKeywordTargetingMap().entrySet()) {
                    String key = keyword.getKey();
                    for (String value : keyword.getValue()) {
                        keywords.add(key + "=" + value);
                    }
                }
                preference.setKeyword(TextUtils.join(";", keywords));
            }

            if (targetingInformation.getContentTargetingUrl() != null) {
                preference.setContentUrl(targetingInformation.getContentTargetingUrl());
            }

            return preference;
        } else {
            return null;
        }
    }

}
