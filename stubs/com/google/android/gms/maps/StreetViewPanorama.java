// Stand-in for com.google.android.gms.maps.StreetViewPanorama (Google Maps SDK, not served here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

/** A panorama that shows nothing; it keeps the position, camera and switches the app sets. */
public final class StreetViewPanorama {

    private LatLng position;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0f, 0f, 0f);
    private boolean streetNamesEnabled = true;
    private boolean userNavigationEnabled = true;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void animateTo(StreetViewPanoramaCamera camera, long durationMs) {
        this.camera = camera;
    }

    public void setStreetNamesEnabled(boolean enabled) {
        this.streetNamesEnabled = enabled;
    }

    public void setUserNavigationEnabled(boolean enabled) {
        this.userNavigationEnabled = enabled;
    }
}
