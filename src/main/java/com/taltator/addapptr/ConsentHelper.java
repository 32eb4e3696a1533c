package com.taltator.addapptr;

import java.util.EnumMap;
import java.util.Map;

/** The GDPR consent AATKit gives the networks: settings, read by the network helpers when AATKit is set up and when they load. */
public class ConsentHelper {
    public static boolean consentRequired = true;
    public static ConsentImplementation.ConsentStringVersion consentStringVersion = ConsentImplementation.ConsentStringVersion.UNKNOWN;
    public static final Map<AdNetwork, NonIABConsent> nonIABConsent = new EnumMap<>(AdNetwork.class);

    public static boolean isConsentRequired() {
        return consentRequired;
    }

    public static ConsentImplementation.ConsentStringVersion getConsentStringVersion() {
        return consentStringVersion;
    }

    public static NonIABConsent getConsentForNetwork(AdNetwork network) {
        NonIABConsent consent = nonIABConsent.get(network);
        return consent != null ? consent : NonIABConsent.UNKNOWN;
    }
}
