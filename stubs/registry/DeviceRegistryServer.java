// Stands in for the device registry http://device-registry.example/deviceRegistration that
// FcmRegistrationIntentService registers the push token with: a small HTTP server on 127.0.0.1 at an
// ephemeral port that keeps one registration per device token (appid, appname, platform, devicetoken,
// devicetype, server, devicezone, topic) and answers "success", or "failure" when the app id or the
// token is missing. A run or test starts it and points config.AppConfig.deviceRegistryUrl at
// registrationUrl().
package registry;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceRegistryServer {

    private final HttpServer server;
    // device token -> the fields of its latest registration
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    private DeviceRegistryServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the registry on a free port of 127.0.0.1. */
    public static DeviceRegistryServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        DeviceRegistryServer registry = new DeviceRegistryServer(server);
        server.createContext("/deviceRegistration", registry::register);
        server.start();
        return registry;
    }

    public String registrationUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/deviceRegistration";
    }

    /** The registration of a device token, or null when it never registered. */
    public Map<String, String> device(String token) {
        return devices.get(token);
    }

    public void stop() {
        server.stop(0);
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String token = fields.get("devicetoken");
        boolean valid = token != null && !token.isEmpty() && fields.get("appid") != null;
        if (valid) {
            devices.put(token, fields);
        }
        byte[] body = (valid ? "success" : "failure").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
