package app.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.media.DateHelper;

/**
 * GET request returning the response body as text. useCaches lets the platform's HTTP cache
 * answer; the review feed is fetched with it off so the answer is fresh. Blocks the calling
 * thread.
 */
public class HttpHelper {

    public String fetch(String url, boolean useCaches) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setUseCaches(useCaches);
        try {
            return new DateHelper().readString(con.getInputStream());
        } finally {
            con.disconnect();
        }
    }
}
