package app.streetview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Google Directions API JSON answer. Each route becomes a list of points, each point a map
 * with "lat" and "lng" (decimal degrees as text) plus "distance" (metres) and "duration"
 * (seconds), the totals over the route's legs. The points are the decoded polylines of every step
 * of every leg, in order; a route without steps falls back to its overview_polyline.
 */
public class DirectionsParser {

    public List<List<HashMap<String, String>>> parse(JSONObject json) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = json.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            JSONObject route = jRoutes.getJSONObject(i);
            JSONArray legs = route.optJSONArray("legs");
            List<double[]> points = new ArrayList<>();
            long distance = 0;
            long duration = 0;
            for (int j = 0; legs != null && j < legs.length(); j++) {
                JSONObject leg = legs.getJSONObject(j);
                distance += leg.getJSONObject("distance").getLong("value");
                duration += leg.getJSONObject("duration").getLong("value");
                JSONArray steps = leg.getJSONArray("steps");
                for (int k = 0; k < steps.length(); k++) {
                    points.addAll(decodePolyline(steps.getJSONObject(k).getJSONObject("polyline").getString("points")));
                }
            }
            if (points.isEmpty() && route.has("overview_polyline")) {
                points.addAll(decodePolyline(route.getJSONObject("overview_polyline").getString("points")));
            }
            List<HashMap<String, String>> path = new ArrayList<>();
            for (double[] point : points) {
                HashMap<String, String> entry = new HashMap<>();
                entry.put("lat", Double.toString(point[0]));
                entry.put("lng", Double.toString(point[1]));
                entry.put("distance", Long.toString(distance));
                entry.put("duration", Long.toString(duration));
                path.add(entry);
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Decodes Google's encoded polyline format: each value is a zig-zag signed delta from the
     * previous point, in 1e-5 degrees, written in 5-bit chunks offset by 63 with 0x20 marking
     * that another chunk follows. "_p~iF~ps|U" gives (38.5, -120.2).
     */
    private static List<double[]> decodePolyline(String encoded) {
        List<double[]> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] result = new int[2];
            for (int n = 0; n < 2; n++) {
                int shift = 0;
                int value = 0;
                int chunk;
                do {
                    chunk = encoded.charAt(index++) - 63;
                    value |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                result[n] = (value & 1) != 0 ? ~(value >> 1) : (value >> 1);
            }
            lat += result[0];
            lng += result[1];
            points.add(new double[]{lat / 1e5, lng / 1e5});
        }
        return points;
    }
}
