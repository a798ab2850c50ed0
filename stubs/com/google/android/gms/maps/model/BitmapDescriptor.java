// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK, not served here).
package com.google.android.gms.maps.model;

/** Names the image a marker is drawn with; the stand-in map draws nothing, so only the name is kept. */
public final class BitmapDescriptor {

    private final String source;

    BitmapDescriptor(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return source;
    }
}
