package model;

/** A row of a language table, of which the word list needs only the id. */
public class LanguageItem {

    private int id;

    public LanguageItem(int id) {
        this.id = id;
    }

    public int getId() { return id; }
}
