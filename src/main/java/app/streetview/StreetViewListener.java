package app.streetview;

import android.content.DialogInterface;

import com.google.android.gms.maps.StreetViewPanorama;

/**
 * Events of the street view dialog: the panorama is ready to be moved, or the dialog closed.
 */
public interface StreetViewListener {

    void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama);

    void onDismiss(DialogInterface dialog);
}
