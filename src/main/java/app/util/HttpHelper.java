package app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET helper of the background tasks (pack key, device registration, review feed).
 * Calls block, so they run off the main thread.
 */
public class HttpHelper {

    private static final int TIMEOUT_MS = 15000;

    /** Opens a GET request and returns the response body stream. */
    public InputStream openStream(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(TIMEOUT_MS);
        con.setReadTimeout(TIMEOUT_MS);
        return con.getInputStream();
    }

    /** Reads the whole stream as UTF-8 text, keeping line breaks, and closes it. */
    public String readString(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        }
        return sb.toString();
    }

    /** The response body of a GET request. */
    public String fetch(String url) throws IOException {
        return readString(openStream(url));
    }

    /**
     * The response body of a GET request. useCaches lets the platform's HTTP cache answer; the
     * review feed is fetched with it off so the answer is fresh.
     */
    public String fetch(String url, boolean useCaches) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setUseCaches(useCaches);
        try {
            return readString(con.getInputStream());
        } finally {
            con.disconnect();
        }
    }
}
