// Stand-in for the Ogury Ads SDK's entry point (com.ogury.sdk.Ogury), which no Maven repository serves: start keeps the configuration.
package com.ogury.sdk;

public class Ogury {
    private static OguryConfiguration configuration;

    public static void start(OguryConfiguration configuration) {
        Ogury.configuration = configuration;
    }
}
