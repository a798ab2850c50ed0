// Stand-in for the Google Directions web service (https://maps.googleapis.com/maps/api/directions/json),
// which the nearby planner and the walking tours ask for routes: a small HTTP server on 127.0.0.1.
// Point config.AppConfig.directionsApiUrl at start()'s answer. It reads requests off a plain socket:
// the app sends the waypoints' "|" unescaped, as the real service takes them, and the JDK's
// com.sun.net.httpserver turns such request lines away with 400.
package directions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng[&waypoints=[optimize:true|]lat,lng|…][&mode=…]
 * with the Directions JSON: one route through origin, waypoints (in the order given) and
 * destination, one leg per stretch with its distance (metres) and duration (seconds), each leg one
 * step whose encoded polyline runs straight along it, and the route's overview_polyline. A stop
 * that is not "lat,lng" gives status NOT_FOUND, a missing origin or destination INVALID_REQUEST,
 * both with no routes, as the real service answers.
 */
public final class DirectionsServer {

    private static final double EARTH_RADIUS = 6371009;
    private static final String PATH = "/maps/api/directions/json";
    private static ServerSocket server;

    private DirectionsServer() {
    }

    /** Starts the server once, on a free port, and returns the base URL the app puts "json?" after. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread accepting = new Thread(() -> serve(socket), "DirectionsServer");
            accepting.setDaemon(true);
            accepting.start();
            server = socket;
        }
        return "http://127.0.0.1:" + server.getLocalPort() + "/maps/api/directions/";
    }

    public static synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    private static void serve(ServerSocket socket) {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException e) {
                // closed by stop(), or a client gone
            }
        }
    }

    /** One request per connection: "GET /path?query HTTP/1.1", headers up to a blank line. */
    private static void handle(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String[] requestLine = String.valueOf(in.readLine()).split(" ");
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // headers are not needed
        }
        String target = requestLine.length > 1 ? requestLine[1] : "";
        int question = target.indexOf('?');
        String path = question < 0 ? target : target.substring(0, question);
        int code = path.equals(PATH) ? 200 : 404;
        byte[] body = (code == 200 ? answer(query(question < 0 ? null : target.substring(question + 1))) : "")
                .getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: application/json; charset=UTF-8"
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String answer(Map<String, String> params) {
        String origin = params.get("origin");
        String destination = params.get("destination");
        if (origin == null || origin.isEmpty() || destination == null || destination.isEmpty()) {
            return status("INVALID_REQUEST");
        }
        List<String> stops = new ArrayList<>();
        stops.add(origin);
        String waypoints = params.get("waypoints");
        if (waypoints != null) {
            for (String waypoint : waypoints.split("\\|")) {
                String stop = waypoint.trim();
                if (!stop.isEmpty() && !stop.startsWith("optimize:")) {
                    stops.add(stop.startsWith("via:") ? stop.substring(4) : stop);
                }
            }
        }
        stops.add(destination);
        List<double[]> points = new ArrayList<>();
        for (String stop : stops) {
            double[] point = latLng(stop);
            if (point == null) {
                return status("NOT_FOUND");
            }
            points.add(point);
        }
        // metres per second: walking about 5 km/h, bicycling 15, driving in town 40
        String mode = params.getOrDefault("mode", "driving").toLowerCase(Locale.ROOT);
        double speed = mode.equals("walking") ? 1.4 : mode.equals("bicycling") ? 4.2 : 11.1;
        StringBuilder legs = new StringBuilder();
        StringBuilder order = new StringBuilder();
        for (int i = 0; i + 1 < points.size(); i++) {
            double[] from = points.get(i);
            double[] to = points.get(i + 1);
            long metres = Math.round(distance(from, to));
            long seconds = Math.round(metres / speed);
            String fields = "\"distance\":{\"text\":\"" + String.format(Locale.ROOT, "%.1f km", metres / 1000.0)
                    + "\",\"value\":" + metres + "},\"duration\":{\"text\":\"" + Math.max(1, seconds / 60)
                    + " mins\",\"value\":" + seconds + "},\"start_location\":" + location(from)
                    + ",\"end_location\":" + location(to);
            legs.append(i == 0 ? "" : ",").append('{').append(fields).append(",\"steps\":[{").append(fields)
                    .append(",\"polyline\":{\"points\":\"").append(json(encode(List.of(from, to))))
                    .append("\"},\"travel_mode\":\"").append(mode.toUpperCase(Locale.ROOT)).append("\"}]}");
            if (i + 2 < points.size()) {
                order.append(i == 0 ? "" : ",").append(i);
            }
        }
        return "{\"geocoded_waypoints\":[],\"routes\":[{\"summary\":\"\",\"legs\":[" + legs
                + "],\"overview_polyline\":{\"points\":\"" + json(encode(points)) + "\"},\"waypoint_order\":["
                + order + "],\"warnings\":[]}],\"status\":\"OK\"}";
    }

    private static String status(String status) {
        return "{\"geocoded_waypoints\":[],\"routes\":[],\"status\":\"" + status + "\"}";
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String location(double[] point) {
        return String.format(Locale.ROOT, "{\"lat\":%.7f,\"lng\":%.7f}", point[0], point[1]);
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] from, double[] to) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(to[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Google's encoded polyline: zig-zag deltas in 1e-5 degrees, 5-bit chunks offset by 63. */
    private static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            chunks(lat - lastLat, out);
            chunks(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void chunks(long delta, StringBuilder out) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    /** Escapes the backslashes an encoded polyline may hold for a JSON string. */
    private static String json(String text) {
        return text.replace("\\", "\\\\");
    }
}
