// Stand-in for Smart AdServer Display SDK's core SCSConfiguration (not served on Maven Central): only its ConfigurationException.
package com.smartadserver.android.coresdk.util;

public class SCSConfiguration {

    public static class ConfigurationException extends RuntimeException {
        public ConfigurationException(String message) {
            super(message);
        }
    }
}
