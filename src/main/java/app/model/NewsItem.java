package app.model;

/** A news story: title, summary, the link to the full story and the date text. */
public class NewsItem {

    private String title;
    private String detail;
    private String date;
    private String url;

    public NewsItem(String title, String detail, String url, String date) {
        this.title = title;
        this.detail = detail;
        this.url = url;
        this.date = date;
    }

    public String getTitle() { return title; }
    public String getDetail() { return detail; }
    public String getDate() { return date; }
    public String getUrl() { return url; }
}
