// Stand-in for the AdColony SDK's zone (com.adcolony.sdk.AdColonyZone), handed to a request that got no fill.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }
}
