// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (AdMob SDK, not served here).
package com.google.ads.mediation.admob;

/** Only named as the key of the AdMob network extras in an AdRequest. */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
