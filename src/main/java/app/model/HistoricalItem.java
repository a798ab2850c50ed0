package app.model;

/** A historical event of a month: its title and its text. */
public class HistoricalItem {

    private String title;
    private String detail;

    public HistoricalItem(String title, String detail) {
        this.title = title;
        this.detail = detail;
    }

    public String getTitle() { return title; }
    public String getDetail() { return detail; }
}
