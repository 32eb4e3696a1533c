// Stand-in for Smart AdServer Display SDK's SASConfiguration (not served on Maven Central): the SDK is configured once with a site id.
package com.smartadserver.android.library.util;

import android.content.Context;

import com.smartadserver.android.coresdk.util.SCSConfiguration;

public class SASConfiguration {

    private static final SASConfiguration sharedInstance = new SASConfiguration();
    private boolean configured;
    private boolean loggingEnabled;

    public static SASConfiguration getSharedInstance() {
        return sharedInstance;
    }

    public void configure(Context context, int siteId) throws SCSConfiguration.ConfigurationException {
        if (context == null || siteId <= 0) {
            throw new SCSConfiguration.ConfigurationException("Invalid site id: " + siteId);
        }
        configured = true;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }
}
