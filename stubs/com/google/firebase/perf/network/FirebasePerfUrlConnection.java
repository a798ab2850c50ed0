// Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection (firebase-perf): no
// measuring; connections are handed back as they are.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(URLConnection connection) {
        return connection;
    }

    // Android installs no content handlers, so a connection's content is its response stream (a desktop
    // JVM would hand back an image producer or refuse a response without a content type).
    public static Object getContent(URL url) throws IOException {
        return url.openConnection().getInputStream();
    }
}
