package app.model;

/**
 * An entry of the navigation drawer: its title, whether it is a group row, whether it has child
 * rows, and its key (also read as tag), e.g. a table name or "home", "search", "sign_out".
 */
public class MenuItem2 {

    public final String title;
    public final boolean isGroup;
    public final boolean hasChildren;
    public final String key;
    public final String tag;

    public MenuItem2(String title, boolean isGroup, boolean hasChildren, String key) {
        this.title = title;
        this.isGroup = isGroup;
        this.hasChildren = hasChildren;
        this.key = key;
        this.tag = key;
    }
}
