// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK, not served here).
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/** A marker kept by the stand-in GoogleMap, which made it from MarkerOptions. */
public final class Marker {

    private LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private final Consumer<Marker> onRemove;
    private final Consumer<Marker> onShowInfoWindow;

    /** Made by the stand-in GoogleMap: onRemove takes the marker off the map, onShowInfoWindow opens its window. */
    public Marker(MarkerOptions options, Consumer<Marker> onRemove, Consumer<Marker> onShowInfoWindow) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.onRemove = onRemove;
        this.onShowInfoWindow = onShowInfoWindow;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        this.position = latLng;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        onRemove.accept(this);
    }

    public void showInfoWindow() {
        onShowInfoWindow.accept(this);
    }
}
