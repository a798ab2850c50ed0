// Stand-in for com.google.android.gms.maps.Projection (Google Maps SDK, not served here).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Web Mercator projection of the camera at the time GoogleMap.getProjection was called: the
 * camera target sits at the middle of a width x height viewport, and the whole world is
 * 256 dp x 2^zoom wide. Tilt and bearing are not taken into account.
 */
public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public LatLng fromScreenLocation(Point point) {
        double worldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
        LatLng target = camera.target;
        double centreX = (target.longitude + 180.0) / 360.0 * worldSize;
        double sinLat = Math.sin(Math.toRadians(target.latitude));
        sinLat = Math.max(-0.9999, Math.min(0.9999, sinLat));
        double centreY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        double x = centreX + (point.x - width / 2.0);
        double y = centreY + (point.y - height / 2.0);
        double lng = x / worldSize * 360.0 - 180.0;
        double n = Math.PI * (1.0 - 2.0 * y / worldSize);
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }
}
