/*
 * Passes the consent-required flag to the AppNexus GDPR settings, but only when the consent string
 * is not version 2.
 */
package com.taltator.addapptr.ad.networkhelpers;

import android.content.Context;

import com.appnexus.opensdk.ANGDPRSettings;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.ConsentImplementation;
import com.taltator.addapptr.module.Logger;

/** Helper class providing consent configuration for AppNexus SDK. */
public class AppNexusHelper {
    public static void reconfigureConsent(Context applicationContext) {
        if (ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
            try {
                ANGDPRSettings.setConsentRequired(applicationContext, ConsentHelper.isConsentRequired());
            } catch(Throwable t) {
                Logger.e(ConsentHelper.class, "Exception when setting GDPR data for AppNexus: " + t);
            }
        }
    }
}
