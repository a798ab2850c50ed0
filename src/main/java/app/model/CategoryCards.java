package app.model;

import java.util.ArrayList;

/** The outlook cards of one category, as three parallel lists: titles, texts and ARGB colours. */
public class CategoryCards {

    private ArrayList<String> titles;
    private ArrayList<String> descriptions;
    private ArrayList<Integer> colors;

    public CategoryCards(ArrayList<String> titles, ArrayList<String> descriptions, ArrayList<Integer> colors) {
        this.titles = titles;
        this.descriptions = descriptions;
        this.colors = colors;
    }

    public ArrayList<String> getTitles() { return titles; }
    public ArrayList<String> getDescriptions() { return descriptions; }
    public ArrayList<Integer> getColors() { return colors; }
}
