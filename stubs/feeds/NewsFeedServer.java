// Stand-in for the news RSS feed http://feeds.bbci.co.uk/news/world/europe/rss.xml that the news
// screen (NewsActivityNew) and the flyer (app.media.DataLoader) read: a small HTTP server on
// 127.0.0.1 that publishes the stories the run that starts it gives (addStory) as an RSS document,
// and a page for each story it links to. A run or test starts it and points
// config.AppConfig.newsFeedUrl at feedUrl().
package feeds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewsFeedServer {

    public static final String FEED_PATH = "/news/world/europe/rss.xml";

    /** The stories of the feed, in the order given: title, summary, date. */
    private final List<String[]> stories = new CopyOnWriteArrayList<>();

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

    /** Publishes a story: the feed lists it after those given before, and its link answers with its page. */
    public void addStory(String title, String summary, String date) {
        stories.add(new String[]{title, summary, date});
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
        for (int i = 0; i < stories.size(); i++) {
            if (storyUrl(i).endsWith(path)) {
                send(exchange, 200, "text/html", "<html><body><h1>" + stories.get(i)[0] + "</h1><p>" + stories.get(i)[1]
                        + "</p></body></html>");
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not found");
    }

    private String rss() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n"
                + "<title><![CDATA[News - Europe]]></title>\n<link>" + baseUrl() + "/news</link>\n");
        for (int i = 0; i < stories.size(); i++) {
            xml.append("<item>\n<title><![CDATA[").append(stories.get(i)[0]).append("]]></title>\n")
                    .append("<description><![CDATA[").append(stories.get(i)[1]).append("]]></description>\n")
                    .append("<link>").append(storyUrl(i)).append("</link>\n")
                    .append("<pubDate>").append(stories.get(i)[2]).append("</pubDate>\n</item>\n");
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
