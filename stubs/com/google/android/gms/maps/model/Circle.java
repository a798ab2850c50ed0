// Stand-in for com.google.android.gms.maps.model.Circle (Google Maps SDK, not served here).
package com.google.android.gms.maps.model;

/** A circle kept by the stand-in GoogleMap. */
public final class Circle {

    private final LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }
}
