package app.media;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.seltavik.cg.activity.ActivityHomeNew;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.model.NewsItem;
import config.AppConfig;

/**
 * Loads the news feed (AppConfig.newsFeedUrl) used by the flyer. The RSS feed is read off the
 * main thread; each &lt;item&gt; gives a NewsItem (title, description, link, pubDate) and the list
 * replaces ActivityHomeNew.pendingItems on the main thread. A failed or empty read leaves the old
 * list.
 */
public class DataLoader {

    public void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList items = fetchItems();
                if (items.size() > 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ActivityHomeNew.pendingItems = items;
                        }
                    });
                }
            }
        }).start();
    }

    private ArrayList fetchItems() {
        ArrayList items = new ArrayList();
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(AppConfig.newsFeedUrl).openConnection();
            con.connect();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return items;
            }
            InputStream is = con.getInputStream();
            items = parseItems(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return items;
    }

    /**
     * The items of an RSS document, in feed order; a malformed document gives the items read up
     * to the fault. Also used by the news screen (NewsActivityNew).
     */
    public static ArrayList parseItems(InputStream is) {
        ArrayList items = new ArrayList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, null);
            String title = null, detail = null, link = null, date = null;
            boolean inItem = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("item".equals(tag)) {
                        inItem = true;
                        title = detail = link = date = null;
                    } else if (inItem && "title".equals(tag)) {
                        title = parser.nextText();
                    } else if (inItem && "description".equals(tag)) {
                        detail = parser.nextText();
                    } else if (inItem && "link".equals(tag)) {
                        link = parser.nextText();
                    } else if (inItem && "pubDate".equals(tag)) {
                        date = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                    inItem = false;
                    if (title != null) {
                        items.add(new NewsItem(title, detail, link, date));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
