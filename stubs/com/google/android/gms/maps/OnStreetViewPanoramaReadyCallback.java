// Stand-in for com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback (Google Maps SDK, not served here).
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
