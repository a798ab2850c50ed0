package app.model;

/** A fact: the name of its fact list, its text and the ARGB colour of its card strip. */
public class Fact {

    private String name;
    private String text;
    private int color;

    public Fact(String name, String text, int color) {
        this.name = name;
        this.text = text;
        this.color = color;
    }

    public String getName() { return name; }
    public String getText() { return text; }
    public int getColor() { return color; }
}
