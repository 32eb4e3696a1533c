// Stand-in for Google Mobile Ads' (v20+) AdMobAdapter (play-services-ads, not served in a usable version): only the key under which a request carries Google's own network extras (e.g. "npa").
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
