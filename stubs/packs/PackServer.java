// Stands in for the language-pack server (https://packages.example/packagedownloads, actions
// "getkey" and "download") and for the media bucket that holds the image packs
// (http://storage.googleapis.com/app_media_bucket/<db name>): a small working HTTP server on
// 127.0.0.1 at an ephemeral port. A run or test starts it and points config.AppConfig.packServerUrl
// and config.AppConfig.imagePackUrl at packServerUrl() and bucketUrl().
package packs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * getkey checks the client key (HMAC-SHA256 of the pack's client secret, keyed "secret", Base64)
 * and answers JSON {status:"false", token, version, fileName}: the token is
 * AES/ECB/PKCS5 (Base64) of "code~~HMAC(server key)". download takes token=HMAC(code) of an issued
 * code, once, and answers the pack's zip. Status "true" tells of an error.
 */
public class PackServer {

    private static final String TOKEN_SEPARATOR = "~~";

    private final HttpServer server;
    private final byte[] aesKey;
    private final Map<String, Pack> packs = new ConcurrentHashMap<>();
    // HMAC of an issued download code -> package id
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    private final Map<String, byte[]> bucket = new ConcurrentHashMap<>();

    private static class Pack {
        String secretKey, serverKey, version;
        byte[] zip;
    }

    /** Starts the server; aesKey is the AES key the app decrypts download tokens with. */
    public PackServer(byte[] aesKey) throws IOException {
        this.aesKey = aesKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/packagedownloads", this::packages);
        server.createContext("/app_media_bucket/", this::media);
        server.start();
    }

    /** Offers a pack, e.g. ("com.seltavik.language.pack.russian", client secret, server key, "1.0", zip). */
    public void addPack(String packageId, String secretKey, String serverKey, String version, byte[] zip) {
        Pack pack = new Pack();
        pack.secretKey = secretKey;
        pack.serverKey = serverKey;
        pack.version = version;
        pack.zip = zip;
        packs.put(packageId, pack);
    }

    /** Puts a file into the media bucket under its name. */
    public void addBucketFile(String name, byte[] data) {
        bucket.put(name, data);
    }

    public String packServerUrl() {
        return base() + "/packagedownloads?";
    }

    public String bucketUrl() {
        return base() + "/app_media_bucket/";
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void packages(HttpExchange exchange) throws IOException {
        // The app sends the Base64 keys unescaped, so the raw query is read without URL decoding.
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String packageId = query.get("packageId");
        Pack pack = packageId == null ? null : packs.get(packageId);
        if ("getkey".equals(query.get("act"))) {
            if (pack == null || !hmacSha256(pack.secretKey).equals(query.get("clientKey"))) {
                send(exchange, 200, "{\"status\":\"true\",\"message\":\"unknown package or client key\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String code = UUID.randomUUID().toString();
            issued.put(hmacSha256(code), packageId);
            String token = encrypt(code + TOKEN_SEPARATOR + hmacSha256(pack.serverKey));
            String fileName = packageId.substring(packageId.lastIndexOf('.') + 1) + ".zip";
            send(exchange, 200, ("{\"status\":\"false\",\"token\":\"" + token + "\",\"version\":\"" + pack.version
                    + "\",\"fileName\":\"" + fileName + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if ("download".equals(query.get("act")) && pack != null && query.get("token") != null
                && packageId.equals(issued.remove(query.get("token")))) {
            send(exchange, 200, pack.zip);
        } else {
            send(exchange, 403, "forbidden".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/app_media_bucket/".length());
        byte[] data = bucket.get(name);
        if (data == null) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, data);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // the same hash the app sends: HMAC-SHA256 keyed "secret", Base64 without line breaks
    private static String hmacSha256(String input) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(input.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
