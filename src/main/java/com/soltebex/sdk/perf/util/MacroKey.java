/*
 * Macro placeholders that ad markup and URLs may contain, each paired with the all-lowercase name
 * that getValue returns.
 */
package com.soltebex.sdk.perf.util;

// the macros of ad markup and urls, after MNGUtils2.replaceMacros turned "soltebex:" into "mngperf:"
public enum MacroKey {
    ADID("mngperf:adid"),
    PUBLISHER_ID("mngperf:publisherid"),
    RANDOM_ID("mngperf:random"),
    CLICK("mngperf:click"),
    GENDER("mngperf:gender"),
    AGE("mngperf:age"),
    ZIP("mngperf:zip"),
    LAT("mngperf:lat"),
    LAN("mngperf:long"),
    DEVICEID("mngperf:deviceid"),
    LOCAL("mngperf:locale"),
    OSVERSION("mngperf:osversion"),
    OS("mngperf:os"),
    PACKAGE_NAME("mngperf:packagename"),
    PLACEMENT_ID("mngperf:placementid"),
    CONNEXION("mngperf:connectiontype"),
    CARRIER("mngperf:carrier");

    private final String value;

    MacroKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
