// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK, not served here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

/** A camera change, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera. */
public final class CameraUpdate {

    private final UnaryOperator<CameraPosition> change;

    CameraUpdate(UnaryOperator<CameraPosition> change) {
        this.change = change;
    }

    CameraPosition applyTo(CameraPosition current) {
        return change.apply(current);
    }
}
