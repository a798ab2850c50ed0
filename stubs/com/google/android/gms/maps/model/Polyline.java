// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps SDK, not served here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line kept by the stand-in GoogleMap. */
public final class Polyline {

    private final List<LatLng> points;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
    }
}
