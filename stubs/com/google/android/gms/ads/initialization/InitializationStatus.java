// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (AdMob SDK, not served here).
package com.google.android.gms.ads.initialization;

/** The app reads nothing from it. */
public interface InitializationStatus {
}
