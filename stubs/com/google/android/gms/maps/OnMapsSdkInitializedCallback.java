// Stand-in for com.google.android.gms.maps.OnMapsSdkInitializedCallback (Google Maps SDK, not served here).
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
