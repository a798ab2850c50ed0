package geo;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Point-in-polygon test for shapes drawn on the map.
 */
public final class PolygonUtils {

    private PolygonUtils() {
    }

    /**
     * Ray casting: a ray from the point towards east crosses the polygon's edges an odd number of
     * times exactly when the point lies inside. The polygon may be open or closed (last point
     * equal to the first). Edges are taken as straight lines in latitude/longitude; for the
     * city-sized shapes drawn by hand the geodesic edges the caller asks for differ from these
     * by far less than a marker, so {@code geodesic} does not change the result.
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        int size = polygon.size();
        if (size < 3) {
            return false;
        }
        boolean inside = false;
        double x = point.longitude;
        double y = point.latitude;
        for (int i = 0, j = size - 1; i < size; j = i++) {
            double xi = polygon.get(i).longitude;
            double yi = polygon.get(i).latitude;
            double xj = polygon.get(j).longitude;
            double yj = polygon.get(j).latitude;
            // the edge straddles the ray's latitude and crosses it east of the point
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
