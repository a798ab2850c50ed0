// Stand-in for com.google.android.gms.maps.model.Polygon (Google Maps SDK, not served here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A shape kept by the stand-in GoogleMap. */
public final class Polygon {

    private final List<LatLng> points;

    public Polygon(PolygonOptions options) {
        this.points = new ArrayList<>(options.getPoints());
    }

    /** The outline's vertices, a copy as in the real SDK. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
