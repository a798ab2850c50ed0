// Stand-in for the news RSS feed http://feeds.bbci.co.uk/news/world/europe/rss.xml that the news
// screen (NewsActivityNew) and the flyer (app.media.DataLoader) read: a small HTTP server on
// 127.0.0.1 that serves an invented RSS document and a page for each story it links to. A run or
// test starts it and points config.AppConfig.newsFeedUrl at feedUrl().
package feeds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class NewsFeedServer {

    public static final String FEED_PATH = "/news/world/europe/rss.xml";

    /** The stories of the feed: title, summary, date. */
    public static final String[][] STORIES = {
            {"Night trains return to the northern line", "Sleeper services resume for the summer season.",
                    "Mon, 01 Jun 2026 08:00:00 GMT"},
            {"River festival draws record crowds", "Boats and lanterns fill the embankments for three nights.",
                    "Sun, 31 May 2026 18:30:00 GMT"},
            {"Museum opens a new wing of icons", "Two hundred works go on show after years of restoration.",
                    "Sat, 30 May 2026 10:15:00 GMT"}};

    private final HttpServer server;

    private NewsFeedServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the feed on a free port of 127.0.0.1. */
    public static NewsFeedServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        NewsFeedServer feed = new NewsFeedServer(server);
        server.createContext("/", feed::handle);
        server.start();
        return feed;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String feedUrl() {
        return baseUrl() + FEED_PATH;
    }

    /** The link of story i of the feed. */
    public String storyUrl(int i) {
        return baseUrl() + "/news/story-" + (i + 1);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (FEED_PATH.equals(path)) {
            send(exchange, 200, "application/rss+xml", rss());
            return;
        }
        for (int i = 0; i < STORIES.length; i++) {
            if (storyUrl(i).endsWith(path)) {
                send(exchange, 200, "text/html", "<html><body><h1>" + STORIES[i][0] + "</h1><p>" + STORIES[i][1]
                        + "</p></body></html>");
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not found");
    }

    private String rss() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n"
                + "<title><![CDATA[News - Europe]]></title>\n<link>" + baseUrl() + "/news</link>\n");
        for (int i = 0; i < STORIES.length; i++) {
            xml.append("<item>\n<title><![CDATA[").append(STORIES[i][0]).append("]]></title>\n")
                    .append("<description><![CDATA[").append(STORIES[i][1]).append("]]></description>\n")
                    .append("<link>").append(storyUrl(i)).append("</link>\n")
                    .append("<pubDate>").append(STORIES[i][2]).append("</pubDate>\n</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
