package app.model;

/**
 * A downloadable pack (image pack or in-app package): its id, name, description, size in MB,
 * type ("free" or paid), the database the pack fills, and whether it is downloaded, purchased and
 * ticked in the download dialog.
 */
public class DownloadItem {

    private String id;
    private String name;
    private String description;
    private String size;
    private String type;
    private String dbName;
    private boolean downloaded;
    private boolean purchased;
    private boolean selected;

    public DownloadItem(String id, String name, String description, String size, String type, String dbName,
                        boolean downloaded, boolean purchased) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.size = size;
        this.type = type;
        this.dbName = dbName;
        this.downloaded = downloaded;
        this.purchased = purchased;
    }

    public String getId() { return id; }
    public String getItemId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getSize() { return size; }
    public String getType() { return type; }
    public String getDbName() { return dbName; }
    public boolean isDownloaded() { return downloaded; }
    public boolean isPurchased() { return purchased; }

    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
