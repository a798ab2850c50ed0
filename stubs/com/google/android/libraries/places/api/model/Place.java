// Stand-in for com.google.android.libraries.places.api.model.Place (Places SDK, not served here).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/** A place picked in the search box. */
public final class Place {

    public enum Field {
        ID,
        LAT_LNG,
        NAME
    }

    private final String id;
    private final String name;
    private final LatLng latLng;

    public Place(String id, String name, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
