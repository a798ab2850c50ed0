package geo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Spherical-earth helpers for map routes: great-circle distance, initial heading and the point
 * reached after a distance along a heading. Distances are in metres, headings in degrees clockwise
 * from north in the range [-180, 180).
 */
public final class GeoUtils {

    /** Mean earth radius in metres. */
    public static final double EARTH_RADIUS = 6371009;

    private GeoUtils() {
    }

    /**
     * Great-circle distance in metres (haversine), e.g. one degree of latitude is about 111 195 m.
     */
    public static double computeDistance(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    public static double distanceBetween(LatLng from, LatLng to) {
        return computeDistance(from, to);
    }

    /**
     * Initial heading of the great circle from one point to the other; due east is 90, due west
     * -90.
     */
    public static double computeHeading(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double heading = Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng));
        return wrap(Math.toDegrees(heading));
    }

    public static double headingBetween(LatLng from, LatLng to) {
        return computeHeading(from, to);
    }

    /**
     * The point reached from {@code from} after {@code distance} metres along {@code heading}.
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double angular = distance / EARTH_RADIUS;
        double headingRad = Math.toRadians(heading);
        double lat1 = Math.toRadians(from.latitude);
        double lng1 = Math.toRadians(from.longitude);
        double sinLat2 = Math.sin(lat1) * Math.cos(angular)
                + Math.cos(lat1) * Math.sin(angular) * Math.cos(headingRad);
        double lat2 = Math.asin(sinLat2);
        double lng2 = lng1 + Math.atan2(Math.sin(headingRad) * Math.sin(angular) * Math.cos(lat1),
                Math.cos(angular) - Math.sin(lat1) * sinLat2);
        return new LatLng(Math.toDegrees(lat2), wrap(Math.toDegrees(lng2)));
    }

    public static LatLng offsetPoint(LatLng from, double distance, double heading) {
        return computeOffset(from, distance, heading);
    }

    /** Wraps degrees into [-180, 180). */
    private static double wrap(double degrees) {
        return ((degrees + 180) % 360 + 360) % 360 - 180;
    }
}
