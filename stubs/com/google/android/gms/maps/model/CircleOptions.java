// Stand-in for com.google.android.gms.maps.model.CircleOptions (Google Maps SDK, not served here).
package com.google.android.gms.maps.model;

public final class CircleOptions {

    private LatLng center;
    private double radius;
    /**
     * Stroke colour and width are stored but never read back: this stub has no getStrokeColor or
     * getStrokeWidth, unlike the SDK's class.
     */
    private int strokeColor = 0xff000000;
    private float strokeWidth = 10f;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** Radius in metres. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
